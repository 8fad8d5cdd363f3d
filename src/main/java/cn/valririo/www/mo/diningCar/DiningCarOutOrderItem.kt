package cn.valririo.www.mo.diningCar

import java.math.BigDecimal

/** One product taken out by a dining car, in the unit it was taken in. */
class DiningCarOutOrderItem {
    var productName: String? = null
    var takeQuantity: BigDecimal = BigDecimal.ZERO
    var takeQuantityProductUnitName: String? = null
}
