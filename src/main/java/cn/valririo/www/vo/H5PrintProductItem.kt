package cn.valririo.www.vo

/**
 * One product line of an H5 receipt; items of one combo share a [comboUid] and print its
 * [comboInfo] once above them.
 */
class H5PrintProductItem {
    @JvmField
    var comboUid: String? = null
    var comboInfo = ""
    var barcode = ""
    var specification = ""
    var price = ""
    var num = ""
    var totalAmount = ""
    var dstPrice = ""
    var discount = ""
    var colorSizes = ""
    var guider = ""
    var productUnit = ""
    var taxFee = ""
    var priceWithoutTax = ""
    var originalItemAmount = ""
    var productName = ""
    var attributeName = ""
}
