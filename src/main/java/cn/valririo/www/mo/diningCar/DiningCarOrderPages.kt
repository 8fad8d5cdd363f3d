package cn.valririo.www.mo.diningCar

/** The dining car orders of one settlement day. */
class DiningCarOrderPages {
    var diningCarOrders: List<DiningCarOrder> = emptyList()
}
