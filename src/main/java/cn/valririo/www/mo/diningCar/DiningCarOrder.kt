package cn.valririo.www.mo.diningCar

import java.math.BigDecimal

/** One dining car order: its amounts and its products. */
class DiningCarOrder {
    var totalReceivable: BigDecimal = BigDecimal.ZERO
    var cashTotalAmount: BigDecimal = BigDecimal.ZERO
    var onlinePaymentTotalAmount: BigDecimal = BigDecimal.ZERO
    var totalReceipts: BigDecimal = BigDecimal.ZERO
    var gap: BigDecimal = BigDecimal.ZERO
    var items: List<DiningCarOrderItem>? = null
}
