/*
 * Reads the label printer rows of table sdkUserLabelPrinter by a where clause and writes one row
 * at a time, with uid given as the key column.
 */
package kitchen

import cn.valririo.www.vo.SdkUserLabelPrinter

/** Label printers set up on this device. */
object SdkUserLabelPrinterDao {
    internal val table = BeanTable("sdkUserLabelPrinter", SdkUserLabelPrinter::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: SdkUserLabelPrinterDao get() = this

    fun searchDatas(where: String?, args: Array<String>?): MutableList<SdkUserLabelPrinter> = table.searchDatas(where, args)

    fun insert(row: SdkUserLabelPrinter) = table.insert(row)
}
