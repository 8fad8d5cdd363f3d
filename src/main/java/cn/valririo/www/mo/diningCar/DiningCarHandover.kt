package cn.valririo.www.mo.diningCar

import java.math.BigDecimal

/** A dining car's settlement: amounts due and taken, and the gap between them. */
class DiningCarHandover {
    var totalReceivable: BigDecimal = BigDecimal.ZERO
    var onlinePaymentTotalAmount: BigDecimal = BigDecimal.ZERO
    var cashTotalAmount: BigDecimal = BigDecimal.ZERO
    var gap: BigDecimal = BigDecimal.ZERO
}
