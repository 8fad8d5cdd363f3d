/*
 * Reads rows of table sdkQuickCashProduct by a where clause and writes one row at a time, with uid
 * given as the key column.
 */
package kitchen

import cn.valririo.www.vo.SdkQuickCashProduct

/** Products of the quick-cash panel. */
object SdkQuickCashProductDao {
    internal val table = BeanTable("sdkQuickCashProduct", SdkQuickCashProduct::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: SdkQuickCashProductDao get() = this

    fun searchDatas(where: String?, args: Array<String>?): MutableList<SdkQuickCashProduct> = table.searchDatas(where, args)

    fun insert(row: SdkQuickCashProduct) = table.insert(row)
}
