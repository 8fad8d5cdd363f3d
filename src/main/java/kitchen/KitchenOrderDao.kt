/*
 * Stores KitchenOrderMo beans in kitchenOrder through a BeanTable keyed by uniqueUid that keeps
 * only the listed fields. Each of the query names leads to queryList. Lookups by a set of uids go
 * through byUids, and updateOrder can also write an order's state into its ext row through
 * KitchenOrderMoExtDao.
 */
package kitchen

import android.content.ContentValues
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMoExt

/** Kitchen orders, table kitchenOrder (one row per uniqueUid). */
object KitchenOrderDao {
    internal val table = BeanTable(
        "kitchenOrder", KitchenOrderMo::class.java, "uniqueUid",
        listOf(
            "uniqueUid", "uid", "markNo", "numberName", "orderType", "datetime", "remarks", "v2_state", "isDine",
            "orderId", "reservationTime", "orderNo", "webOrderNo", "daySeq", "orderSource", "tableUid"
        )
    )

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: KitchenOrderDao get() = this

    fun insertAll(orders: List<KitchenOrderMo>) = table.insertAll(orders)

    fun queryList(where: String?, args: Array<String>?): List<KitchenOrderMo> = table.searchDatas(where, args)
    fun query(where: String?, args: Array<String>?) = queryList(where, args)
    fun searchDatas(where: String?, args: Array<String>?) = queryList(where, args)
    fun queryOrders(where: String?, args: Array<String>?) = queryList(where, args)

    /**
     * Matches markNo and uid together, not the primary key uniqueUid.
     */
    fun exists(markNo: Long, uid: Long): Boolean =
        table.first("markNo=? AND uid=?", arrayOf(markNo.toString(), uid.toString())) != null

    /** Applies the ext states to the order rows of the same uid. */
    fun update(exts: List<KitchenOrderMoExt>) {
        // All ext states are applied in one transaction. Each ext updates every order row with its
        // uid, and because uid is not the key, several rows can match.
        val db = LocalDatabase.getDatabase()
        db.beginTransaction()
        try {
            for (ext in exts) {
                val values = ContentValues()
                values.put("v2_state", ext.v2_state)
                table.update(values, "uid=?", arrayOf(ext.uid.toString()))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Writes the order row; with [refreshState] its state also goes to the order's ext row. */
    fun updateOrder(order: KitchenOrderMo, refreshState: Boolean) {
        // insert first deletes the row with the same uniqueUid, so this replaces the stored order.
        table.insert(order)
        if (refreshState) {
            KitchenOrderMoExtDao.updateProcessState(order.uid, order.v2_state)
        }
    }

    /** uid → orderSource of the orders with these uids that have a source. */
    fun queryOrderSourcesByUids(uids: Set<Long>): Map<Long, String> {
        val result = HashMap<Long, String>()
        // Keys are uniqueUid, the column the uids are matched against; orders with a null source
        // are left out, so the map can be smaller than the set.
        byUids(uids).forEach { order -> order.orderSource?.let { result[order.uniqueUid] = it } }
        return result
    }

    fun findByUids(uids: Set<Long>) = queryOrderSourcesByUids(uids)

    /** uid → numberName of the orders with these uids. */
    fun queryOrderNames(uids: Set<Long>): Map<Long, String?> = byUids(uids).associate { it.uniqueUid to it.numberName }

    fun deleteByState(state: Int): Int = table.delete("v2_state=?", arrayOf(state.toString()))

    /**
     * Splits the set into chunks of 500 placeholders to stay under SQLite's limit on bound
     * parameters: 1,200 uids make three queries of 500, 500 and 200, merged in order. An empty set
     * runs no query and gives an empty list.
     */
    private fun byUids(uids: Set<Long>): List<KitchenOrderMo> =
        uids.chunked(500).flatMap { chunk ->
            table.searchDatas("uniqueUid IN (" + chunk.joinToString(",") { "?" } + ")", chunk.map { it.toString() }.toTypedArray())
        }
}
