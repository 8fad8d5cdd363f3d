/*
 * Looks up products by uid, offers a query builder over the product table and swaps the whole
 * table for downloaded rows.
 */
package kitchen

import app.kds.kitchen.Property
import app.kds.kitchen.QueryBuilder
import cn.valririo.www.vo.SdkProduct

/** Products of the shop, table product. */
object ProductDao {
    internal val table = BeanTable("product", SdkProduct::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: ProductDao get() = this

    object Properties {
        val Uid = Property("uid")
    }

    /**
     * The builder queries through the table's searchDatas and deletes through its delete, both
     * taking a where clause and arguments.
     */
    fun queryBuilder() = QueryBuilder(table::searchDatas) { w, a -> table.delete(w, a) }

    fun queryByUid(uid: Long): SdkProduct? = table.first("uid=?", arrayOf(uid.toString()))
    fun queryProductByUid(uid: Long) = queryByUid(uid)

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<SdkProduct>) = table.replaceAll(rows)
}
