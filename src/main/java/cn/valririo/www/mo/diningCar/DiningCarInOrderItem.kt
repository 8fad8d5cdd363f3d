package cn.valririo.www.mo.diningCar

import java.math.BigDecimal

/** One product of a dining car's stock-in order: quantities taken out, brought back and sold. */
class DiningCarInOrderItem {
    var productName: String? = null
    var productUnitName: String? = null
    var takeQuantity: BigDecimal = BigDecimal.ZERO
    var backQuantity: BigDecimal = BigDecimal.ZERO
    var sellQuantity: BigDecimal = BigDecimal.ZERO
}
