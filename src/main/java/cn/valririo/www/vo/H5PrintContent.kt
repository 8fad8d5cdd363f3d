package cn.valririo.www.vo

import java.math.BigDecimal

/**
 * A receipt handed over by a web page for the H5 template formatter: the values of the template
 * placeholders, the product lines and the prepaid cards paid with. Missing values print as "".
 */
class H5PrintContent {
    var markNo = ""
    var orderNum = ""
    var datetime = ""
    var allCnt = ""
    var originalAmount = ""
    var discountAmount = ""
    var takeMoney = ""
    var discount = ""
    var payment = ""
    var address = ""
    var deliveryType = ""
    var storeTel = ""
    var serialNumber = ""
    var cashierName = ""
    var cashierNumber = ""
    var warehouseName = ""
    var dangkou = ""
    var reservationTime = ""
    var printTime = ""
    var checkoutTime = ""
    var peopleNum = ""
    var sn = ""
    var fuzzyPhoneNumber = ""
    var changeMoney = ""
    var hasPayMoney = ""
    var finalPayment = ""
    var changeSave = ""
    var customerName = ""
    var customerNum = ""
    var customerName2 = ""
    var customerTel = ""
    var arrearAmount = ""
    var customerRewardPoint = ""
    var customerBalance = ""
    var customerMoney = ""
    var reamindPoint = ""
    var customerAddress = ""
    var articleNumber = ""
    var guider = ""
    var taxFee = ""
    var serviceFee = ""
    var surchargeAmount = ""
    var saveAmount = ""
    var rounding = ""
    var productNutrient = ""
    var couponCode = ""
    var prepaidCardCosts: List<PrepaidCard> = emptyList()
    var printLists: List<H5PrintProductItem> = emptyList()

    class PrepaidCard {
        var cardNumber = ""
        var balance: BigDecimal = BigDecimal.ZERO
        var amount = ""
    }
}
