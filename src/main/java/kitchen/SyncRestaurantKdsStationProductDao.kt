/*
 * Reads the station-to-product rows of table syncRestaurantKdsStationProduct by a where clause and
 * swaps the whole table for a new download.
 */
package kitchen

import cn.leapad.valririo.sync.entity.SyncRestaurantKdsStationProduct

/** Products served by each kitchen station. */
object SyncRestaurantKdsStationProductDao {
    /**
     * Created with no key column; in this object rows are written only through replaceAll.
     */
    internal val table = BeanTable("syncRestaurantKdsStationProduct", SyncRestaurantKdsStationProduct::class.java)

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: SyncRestaurantKdsStationProductDao get() = this

    fun query(where: String?, args: Array<String>?): List<SyncRestaurantKdsStationProduct> = table.searchDatas(where, args)
    fun queryByWhere(where: String?, args: Array<String>?) = query(where, args)

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<SyncRestaurantKdsStationProduct>) = table.replaceAll(rows)
}
