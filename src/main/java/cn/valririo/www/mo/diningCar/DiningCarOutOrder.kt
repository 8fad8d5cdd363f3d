package cn.valririo.www.mo.diningCar

/** A dining car's stock-out order: what the car took from the store. */
class DiningCarOutOrder {
    var orderNo: String? = null
    var items: List<DiningCarOutOrderItem>? = null
}
