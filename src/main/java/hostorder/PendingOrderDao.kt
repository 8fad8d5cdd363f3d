/*
 * Maps PendingOrder beans to the pendingOrder table through a BeanTable keyed by uid that stores
 * only the ten listed fields; every query and write here goes to that table.
 */
package hostorder

import cn.valririo.www.hostclient.objects.PendingOrder
import kitchen.BeanTable

/** Pending orders of the POS scene, table pendingOrder (items live in PendingOrderItemDao). */
object PendingOrderDao {
    /**
     * Fields of PendingOrder missing from this list get no column, so rows read back leave them as
     * the no-argument constructor sets them.
     */
    internal val table = BeanTable(
        "pendingOrder", PendingOrder::class.java, "uid",
        listOf(
            "uid", "tableUid", "tableStatusUid", "rowVersion", "remark", "createdDateTime", "reservationTime",
            "isSelfPickUpOrder", "extensionCode", "deliveryType"
        )
    )

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: PendingOrderDao get() = this

    fun queryList(where: String?, args: Array<String>?): List<PendingOrder> = table.searchDatas(where, args)

    fun queryByUid(uid: Long): PendingOrder? = table.first("uid=?", arrayOf(uid.toString()))

    fun insertOrReplace(order: PendingOrder) = table.insert(order)

    fun delete(uid: Long) = table.delete("uid=?", arrayOf(uid.toString()))

    /** Replaces all rows with the scene's orders. */
    fun replaceAll(rows: List<PendingOrder>) = table.replaceAll(rows)
}
