package cn.valririo.www.hardware.printer.oject

import app.kds.KdsSettings
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.DecimalFormatUtil
import device.PrintUtil
import device.ReceiptPrinter

/**
 * The kitchen ticket of the dishes that a process finished: process name, order number, dine-in or
 * take-out, time, then one large line per dish (name × quantity and unit) with its remarks below;
 * printed in [KdsSettings.getPrintCount] copies.
 */
class KitchenPrintTask(private val items: List<KitchenProductItem>, private val processName: String) : BaseReceiptPrinter() {

    override fun toPrintStrings(printer: ReceiptPrinter): List<String> {
        this.printer = printer
        printUtil = PrintUtil(printer)
        val first = items.firstOrNull()
        val lines = ArrayList(printUtil.getTitleLines(processName))
        lines.add("单号：" + (first?.numberName ?: "") + printer.lineEnd)
        lines.add("类型：" + (if (first?.isDine == 1) "堂食" else "外卖") + printer.lineEnd)
        lines.add("时间：" + DateUtil.getDateTimeStr() + printer.lineEnd)
        lines.add(printUtil.separatorLine)
        for (item in items) {
            lines.add(printer.styleStart + (item.name ?: "") + " ×" + DecimalFormatUtil.format(item.qty) +
                    (item.productUnitName ?: "") + printer.styleEnd + printer.lineEnd)
            if (!item.remarksAndAttributes.isNullOrEmpty()) {
                lines.add("  " + item.remarksAndAttributes + printer.lineEnd)
            }
        }
        lines.add(printUtil.separatorLine)
        return lines
    }

    override fun getPrintTimes(): Int = KdsSettings.getPrintCount()
}
