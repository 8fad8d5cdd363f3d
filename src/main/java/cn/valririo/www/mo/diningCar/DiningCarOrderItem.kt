package cn.valririo.www.mo.diningCar

import java.math.BigDecimal

/** One product of a dining car order: quantities taken out, sold and brought back. */
class DiningCarOrderItem {
    var productBarcode: String? = null
    var productName: String? = null
    var productUnitName: String? = null
    var takeQuantity: BigDecimal = BigDecimal.ZERO
    var sellQuantity: BigDecimal = BigDecimal.ZERO
    var backQuantity: BigDecimal = BigDecimal.ZERO
}
