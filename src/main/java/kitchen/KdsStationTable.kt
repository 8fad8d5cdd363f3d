/*
 * Stores SyncRestaurantKdsStation beans in syncRestaurantKdsStation, keyed by uid; getInstance and
 * instance both return this object, and queryByWhere leads to query.
 */
package kitchen

import cn.leapad.valririo.sync.entity.SyncRestaurantKdsStation

/** Kitchen stations downloaded from the cloud. */
object KdsStationTable {
    internal val table = BeanTable("syncRestaurantKdsStation", SyncRestaurantKdsStation::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: KdsStationTable get() = this

    /**
     * Returns rows in SQLite's order; a null where selects every station.
     */
    fun query(where: String?, args: Array<String>?): List<SyncRestaurantKdsStation> = table.searchDatas(where, args)
    fun queryByWhere(where: String?, args: Array<String>?) = query(where, args)

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<SyncRestaurantKdsStation>) = table.replaceAll(rows)
}
