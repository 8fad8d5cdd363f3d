package cn.valririo.www.vo

/**
 * An order served from several pick-up windows, handed over by a web page; one ticket is printed
 * per window.
 */
class H5SuperPrintContent {
    var company = ""
    var markNo = ""
    var deliveryType = ""
    var orderNum = ""
    var datetime = ""
    var originalAmount = ""
    var allCnt = ""
    var discountAmount = ""
    var payment = ""
    var takeMoney = ""
    var printLists: List<WindowItem> = emptyList()

    class WindowItem {
        var windowName = ""
        var product: List<ProductItem> = emptyList()

        class ProductItem {
            @JvmField
            var comboUid: String? = null
            var comboInfo = ""
            var productName = ""
            var specification = ""
            var price = ""
            var num = ""
            var totalAmount = ""
            var attributeName = ""
        }
    }
}
