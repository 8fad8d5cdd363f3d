/*
 * Reads the product-to-process rows of table syncRestaurantKdsProcessProduct by a where clause and
 * swaps the whole table for a new download.
 */
package kitchen

import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcessProduct

/** Product-to-process bindings downloaded from the cloud. */
object SyncRestaurantKdsProcessProductDao {
    /**
     * No key column is passed here, unlike the tables keyed by uid; in this object rows are
     * written only through replaceAll.
     */
    internal val table = BeanTable("syncRestaurantKdsProcessProduct", SyncRestaurantKdsProcessProduct::class.java)

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: SyncRestaurantKdsProcessProductDao get() = this

    fun queryList(where: String?, args: Array<String>?): List<SyncRestaurantKdsProcessProduct> = table.searchDatas(where, args)
    fun query(where: String?, args: Array<String>?) = queryList(where, args)

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<SyncRestaurantKdsProcessProduct>) = table.replaceAll(rows)
}
