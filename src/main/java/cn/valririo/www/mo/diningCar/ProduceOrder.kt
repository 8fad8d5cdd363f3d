package cn.valririo.www.mo.diningCar

/** A front-of-house produce order: products made for the counter. */
class ProduceOrder {
    var uid: Long = 0
    var createDatetime: String? = null
    var items: List<ProduceOrderItem>? = null
}
