/*
 * Reads the downloaded process rows of table syncRestaurantKdsProcess and swaps the whole table
 * for a new download.
 */
package kitchen

import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess

/** Kitchen processes downloaded from the cloud. */
object SyncRestaurantKdsProcessDao {
    internal val table = BeanTable("syncRestaurantKdsProcess", SyncRestaurantKdsProcess::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: SyncRestaurantKdsProcessDao get() = this

    /**
     * queryList is the one real query; query, queryProcesses and searchDatas below only forward to
     * it, so all four return the same rows for the same arguments.
     */
    fun queryList(where: String?, args: Array<String>?): List<SyncRestaurantKdsProcess> = table.searchDatas(where, args)
    fun query(where: String?, args: Array<String>?) = queryList(where, args)
    fun queryProcesses(where: String?, args: Array<String>?) = queryList(where, args)
    fun searchDatas(where: String?, args: Array<String>?) = queryList(where, args)

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<SyncRestaurantKdsProcess>) = table.replaceAll(rows)
}
