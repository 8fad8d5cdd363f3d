/*
 * Maps PendingOrderItem beans to the pendingOrderItem table through a BeanTable keyed by uid, with
 * a column for every stored field; each method delegates to it.
 */
package hostorder

import cn.valririo.www.hostclient.objects.PendingOrderItem
import kitchen.BeanTable

/** Items of the POS pending orders, table pendingOrderItem. */
object PendingOrderItemDao {
    internal val table = BeanTable("pendingOrderItem", PendingOrderItem::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: PendingOrderItemDao get() = this

    fun queryList(where: String?, args: Array<String>?): List<PendingOrderItem> = table.searchDatas(where, args)

    fun queryByUid(uid: Long): PendingOrderItem? = table.first("uid=?", arrayOf(uid.toString()))

    /**
     * Writing an item whose uid already exists deletes the old row first, so the call replaces it
     * instead of failing.
     */
    fun insertOrReplace(item: PendingOrderItem) = table.insert(item)

    fun delete(uid: Long) = table.delete("uid=?", arrayOf(uid.toString()))

    /** Replaces all rows with the scene's items. */
    fun replaceAll(rows: List<PendingOrderItem>) = table.replaceAll(rows)
}
