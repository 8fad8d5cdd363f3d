/*
 * Reads the station-to-table rows of syncRestaurantKdsStationTable by a where clause and swaps the
 * whole table for a new download.
 */
package kitchen

import cn.leapad.valririo.sync.entity.SyncRestaurantKdsStationTable

/** Restaurant tables served by each kitchen station. */
object SyncRestaurantKdsStationTableDao {
    internal val table = BeanTable("syncRestaurantKdsStationTable", SyncRestaurantKdsStationTable::class.java)

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: SyncRestaurantKdsStationTableDao get() = this

    /**
     * queryByWhere below forwards here, so both names give the same rows for the same arguments.
     */
    fun query(where: String?, args: Array<String>?): List<SyncRestaurantKdsStationTable> = table.searchDatas(where, args)
    fun queryByWhere(where: String?, args: Array<String>?) = query(where, args)

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<SyncRestaurantKdsStationTable>) = table.replaceAll(rows)
}
