/*
 * Reads and writes the printer rows of table localUserPrinter and splits them into kitchen
 * printers and all others by printerType.
 */
package kitchen

import cn.valririo.www.mo.LocalUserPrinter

/** Network printers set up on this device. */
object LocalUserPrinterDao {
    internal val table = BeanTable("localUserPrinter", LocalUserPrinter::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: LocalUserPrinterDao get() = this

    fun searchDatas(where: String?, args: Array<String>?): MutableList<LocalUserPrinter> = table.searchDatas(where, args)

    fun insert(row: LocalUserPrinter) = table.insert(row)

    fun queryKitchenPrinters() = searchDatas("printerType=?", arrayOf(LocalUserPrinter.KITCHEN.toString()))

    /**
     * A row whose printerType is NULL matches neither this query nor the kitchen one.
     */
    fun queryOtherPrinters() = searchDatas("printerType<>?", arrayOf(LocalUserPrinter.KITCHEN.toString()))
}
