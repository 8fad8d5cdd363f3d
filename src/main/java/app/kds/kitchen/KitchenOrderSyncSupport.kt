/*
 * Support pieces of the kitchen order sync: the lookup maps its incremental writers use, a log
 * line, a settings switch and a store of protected order uids. A small QueryBuilder joins Property
 * conditions into a SQL where text with ? arguments. The DAO objects hand that text to
 * KitchenItemManager or to the local database. Extension functions read a kitchen order by uid,
 * write orders and dishes (some replacing the row of the same uid), and turn a pending order into
 * a dine-in kitchen order.
 */
package app.kds.kitchen

import app.kds.ConfigStore
import cn.valririo.www.hostclient.objects.OrderBatch
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.vo.web_order.Item
import kitchen.KitchenItemManager
import kitchen.KitchenOrderDao
import kitchen.ProductDao
import kitchen.LocalDatabase
import kitchen.RestaurantTableDao
import logging.Logger
import restaurant.TableNameUtil

/** What the incremental writers of [KitchenOrderSync] know of the rows already stored. */
internal data class KitchenOrderMappings(
    val orderBatchMap: Map<Long?, OrderBatch> = emptyMap(),
    val statusMap: Map<Long, Item> = emptyMap(),
    val wakeUpTimeMap: Map<Long, String> = emptyMap(),
    val wakeUpUids: Set<Long> = emptySet(),
    val wakeUpSourceUids: Set<Long> = emptySet(),
    val takeoutStatusMap: HashMap<Long, Item> = HashMap(),
    val takeoutPartFinishQtyMap: HashMap<Long, Int> = HashMap(),
    val takeoutSplitPartFinishQtyMap: HashMap<KitchenOrderSync.SplitPartFinishKey, Int> = HashMap()
)

/** One line of the sync log. */
internal class SyncLog(private val msg: String) {
    fun logCommon() = Logger.getInstance().info("KitchenOrderSync", msg)
}

/** Switches of the sync kept in the settings. */
internal object SyncSettings {
    /** PLU measuring of weighed products. */
    var measureEnable: Boolean
        get() = ConfigStore.getValue("plu_measure_enable", "0") == "1"
        set(value) = ConfigStore.put("plu_measure_enable", if (value) "1" else "0")
}

/** Orders that the cashier cleared while their kitchen rows are still in work: kept by the rebuild. */
object ProtectedOrderStore {
    private const val KEY = "kds_protected_order_uids"

    /**
     * Parses the comma list saved by saveProtectedOrderUids. Entries that are not numbers are
     * dropped, so "12,x,34" gives {12, 34} and an unset key gives an empty set.
     */
    fun getProtectedOrderUids(): Set<Long> =
        ConfigStore.getValue(KEY, "").split(',').mapNotNull { it.toLongOrNull() }.toSet()

    fun saveProtectedOrderUids(uids: Set<Long>) = ConfigStore.put(KEY, uids.joinToString(","))

    /**
     * Merges the uids into the stored set; a uid already stored is kept once.
     */
    fun removePendingOrders(uids: List<Long>) = saveProtectedOrderUids(getProtectedOrderUids() + uids)
}

/** A column of a query-builder DAO. */
class Property(private val column: String) {
    fun eq(value: Any): Condition = Condition("$column=?", listOf(value.toString()))
    /**
     * One ? per value; for example, values 3 and 4 give "productUid IN (?,?)" with arguments "3"
     * and "4". Every value is passed as its toString text.
     */
    fun `in`(values: Collection<*>): Condition =
        Condition("$column IN (${values.joinToString(",") { "?" }})", values.map { it.toString() })
    val isNotNull: Condition get() = Condition("$column IS NOT NULL", emptyList())
}

class Condition(val sql: String, val args: List<String>)

/** Selects or deletes the rows that meet all conditions. */
class QueryBuilder<T>(
    private val select: (String?, Array<String>?) -> List<T>,
    private val remove: (String?, Array<String>?) -> Unit
) {
    private val conditions = ArrayList<Condition>()

    /**
     * Conditions accumulate across where calls and are joined with AND.
     */
    fun where(vararg condition: Condition) = apply { conditions.addAll(condition) }

    fun list(): List<T> = select(whereSql(), args())

    /**
     * The same builder serves for the delete, which executeDeleteWithoutDetachingEntities runs
     * with the collected conditions.
     */
    fun buildDelete() = this

    fun executeDeleteWithoutDetachingEntities() = remove(whereSql(), args())

    /**
     * With no conditions, both the where text and the arguments are null, so list reads every row
     * and the delete empties the table.
     */
    private fun whereSql(): String? = conditions.takeIf { it.isNotEmpty() }?.joinToString(" AND ") { it.sql }
    private fun args(): Array<String>? = conditions.takeIf { it.isNotEmpty() }?.flatMap { it.args }?.toTypedArray()
}

internal val productDao = ProductDao

/** Rows of table kitchenProductItem through [KitchenItemManager]. */
internal object KitchenProductItemDao {
    object Properties {
        val Uid = Property("uid")
        val ProductUid = Property("productUid")
        val OrderUid = Property("orderUid")
        val SortSourceUid = Property("sortSourceUid")
    }

    /**
     * Reads go through KitchenItemManager; deletes go straight to the kitchenProductItem table.
     */
    fun queryBuilder() = QueryBuilder(
        { w, a -> KitchenItemManager.getInstance().queryItems(w, a) },
        { w, a -> LocalDatabase.getDatabase().delete("kitchenProductItem", w, a) })
}

internal val kitchenProductItemDao = KitchenProductItemDao

internal class KitchenProductItemPartFinish(val productUid: Long?, val qty: Int)

internal class KitchenProductItemSplitPartFinish(val sourceUid: Long?, val state: Int, val qty: Int)

/** Finished quantities of whole items, table kitchenProductItemPartFinish. */
internal object KitchenProductItemPartFinishDao {
    object Properties {
        val OrderUniqueUid = Property("orderUniqueUid")
        val ProductUid = Property("productUid")
    }

    fun queryBuilder() = QueryBuilder({ w, a ->
        LocalDatabase.getDatabase().query("kitchenProductItemPartFinish", null, w, a, null, null, null).use { c ->
            generateSequence { if (c.moveToNext()) KitchenProductItemPartFinish(c.getLong(1), c.getInt(2)) else null }.toList()
        }
    }, { w, a -> LocalDatabase.getDatabase().delete("kitchenProductItemPartFinish", w, a) })
}

internal val kitchenProductItemPartFinishDao = KitchenProductItemPartFinishDao

/** Finished quantities of split parts, table kitchenProductItemSplitPartFinish. */
internal object KitchenProductItemSplitPartFinishDao {
    fun loadAll(): List<KitchenProductItemSplitPartFinish> =
        LocalDatabase.getDatabase().query("kitchenProductItemSplitPartFinish", null, null, null, null, null, null).use { c ->
            generateSequence {
                // Loads every row, reading columns 0 to 2 as source uid, state and quantity.
                if (c.moveToNext()) KitchenProductItemSplitPartFinish(c.getLong(0), c.getInt(1), c.getInt(2)) else null
            }.toList()
        }
}

internal val kitchenProductItemSplitPartFinishDao = KitchenProductItemSplitPartFinishDao

/** The kitchen order of this uid, or an empty one (uid 0). */
internal fun Long.queryKitchenOrderByUid(): KitchenOrderMo =
    KitchenOrderDao.queryList("uid=?", arrayOf(toString())).firstOrNull() ?: KitchenOrderMo()

internal fun KitchenOrderMo.insertOrReplace() {
    KitchenOrderDao.table.insert(this)
}

internal fun KitchenOrderMo.insertOrReplaceUid() {
    // Removes the row of the same uid first, so the insert replaces it instead of adding a second
    // one.
    KitchenOrderDao.table.delete("uid=?", arrayOf(uid.toString()))
    KitchenOrderDao.table.insert(this)
}

internal fun KitchenProductItem.insertOrReplace() {
    // The same replace by uniqueUid for a dish: the old row is deleted directly in the table, then
    // the manager inserts the new one.
    LocalDatabase.getDatabase().delete("kitchenProductItem", "uniqueUid=?", arrayOf(uniqueUid.toString()))
    KitchenItemManager.getInstance().insertItem(this)
}

internal fun KitchenProductItem.delete() = KitchenItemManager.getInstance().deleteItem(this)

internal fun KitchenProductItem.markRestaurantKdsWakeUpTimeIfEmpty(time: String) {
    // The first time set stays; later marks leave a non-blank time alone.
    if (restaurantKdsWakeUpTime.isNullOrBlank()) restaurantKdsWakeUpTime = time
}

/** The kitchen order row of a pending order (dine-in, named after its table). */
internal fun PendingOrder.fillKitchenOrder(): KitchenOrderMo {
    val order = KitchenOrderMo()
    // The pending order's uid serves as both uid and uniqueUid.
    order.uniqueUid = uid
    order.uid = uid
    order.tableUid = tableUid
    // Named after the first table row with this uid; with no such row, the order is labelled 无牌号.
    order.numberName = RestaurantTableDao.queryList("uid=?", arrayOf(tableUid.toString())).firstOrNull()
        ?.let { TableNameUtil.getDisplayName(it) } ?: "无牌号"
    order.orderType = "中餐"
    order.datetime = createdDateTime
    order.remarks = remark
    order.reservationTime = reservationTime
    order.isSelfPickUp = isSelfPickUpOrder
    // Always marked dine-in with order type 中餐, whatever the pending order holds.
    order.isDine = 1
    return order
}
