package cn.valririo.www.mo.diningCar

/** A dining car's stock-in order: what came back to the store from the car. */
class DiningCarInOrder {
    var orderNo: String? = null
    var updateItems: List<DiningCarInOrderItem>? = null
}
