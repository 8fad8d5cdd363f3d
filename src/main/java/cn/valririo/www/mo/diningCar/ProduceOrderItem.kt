package cn.valririo.www.mo.diningCar

import java.math.BigDecimal

/** One product of a produce order. */
class ProduceOrderItem {
    var productName: String? = null
    var quantity: BigDecimal = BigDecimal.ZERO
    var productUnitName: String? = null
}
