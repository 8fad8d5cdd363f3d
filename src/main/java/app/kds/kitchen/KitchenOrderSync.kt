/*
 * Builds the kitchen display tables kitchenOrder and kitchenProductItem from dine-in pending
 * orders and takeout web orders. requestSync debounces triggers on the main looper and hands at
 * most one syncKitchenOrders run at a time to TaskExecutor. Triggers that arrive during a run are
 * folded into one rerun. Each full run reads the sources and the current kitchen rows, carries
 * part-finish counts and wake-up times over, expands split rows and adds back orders kept under
 * the stored protection set. It rewrites both tables in one transaction, and only when the content
 * signature changed. The internal insert and update functions form a separate per-order path that
 * upserts and deletes single rows without that rebuild.
 */
package app.kds.kitchen

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.kds.KdsRuntimeState
import app.reminder.ReminderDispatcher
import app.kds2.AppFlags
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcessProduct
import cn.valririo.www.hostclient.objects.DishesStatus
import cn.valririo.www.hostclient.objects.OrderBatch
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductAttribute
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductSplitExt
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.vo.ItemAttribute
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductAttribute
import cn.valririo.www.vo.web_order.Item
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import debug.DebugLog
import executor.TaskExecutor
import hostorder.PendingOrderDao
import hostorder.PendingOrderItemDao
import java.math.BigDecimal
import kotlin.math.min
import logging.Logger
import restaurant.TableNameUtil
import kitchen.LocalDatabase
import kitchen.KitchenItemManager
import kitchen.KitchenOrderDao
import kitchen.KitchenOrderMoExtDao
import kitchen.KitchenProductItemDao as KitchenProductItemExtDao
import kitchen.KitchenProductSplitDao
import kitchen.ProductDao
import kitchen.RestaurantTableDao
import kitchen.SyncRestaurantKdsProcessDao
import kitchen.SyncRestaurantKdsProcessProductDao
import kitchen.WebOrderDao

object KitchenOrderSync {
    /**
     * A sync starts only after this many milliseconds pass with no new requestSync call. The same
     * value is the threshold for counting a trigger as frequent.
     */
    private const val DEBOUNCE_MS = 300L
    /**
     * Prefix of the timing lines written to DebugLog during a run.
     */
    private const val TAG_BUILD_COST = "abc-- costTime "

    /**
     * Debounce timing runs on the main looper. The sync work itself is moved to TaskExecutor, so
     * syncKitchenOrders does not run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val syncLock = Any()
    @Volatile
    private var lastTriggerTime = 0L
    @Volatile
    private var running = false
    @Volatile
    private var pending = false
    @Volatile
    private var lastSignature: String? = null
    @Volatile
    private var triggerCount = 0
    @Volatile
    private var lastLogTime = 0L
    @Volatile
    private var voiceMatchContext: ReminderDispatcher.MatchContext? = null

    /**
     * Fires DEBOUNCE_MS after a trigger. If a later trigger moved lastTriggerTime forward, it
     * re-posts itself for the remaining time; for example, 120 ms since the last trigger gives a
     * new delay of 180 ms.
     */
    private val debounceRunnable = object : Runnable {
        override fun run() {
            val now = SystemClock.elapsedRealtime()
            val delayMs = synchronized(syncLock) {
                val delta = now - lastTriggerTime
                if (delta < DEBOUNCE_MS) DEBOUNCE_MS - delta else 0L
            }
            if (delayMs > 0) {
                mainHandler.postDelayed(this, delayMs)
                return
            }
            // Checking and setting running under the lock lets only one run start. A firing that
            // finds a run in progress records pending instead and returns.
            val shouldRun = synchronized(syncLock) {
                if (running) {
                    pending = true
                    false
                } else {
                    running = true
                    true
                }
            }
            if (!shouldRun) return
            // syncKitchenOrders runs off the main thread on TaskExecutor.
            TaskExecutor.getInstance().execute {
                try {
                    syncKitchenOrders()
                } finally {
                    // Done in finally so running is cleared even when the sync throws. Otherwise
                    // every later firing would only set pending and no run would start again.
                    val next = synchronized(syncLock) {
                        running = false
                        val hasPending = pending
                        pending = false
                        hasPending
                    }
                    if (next) {
                        // The rerun goes through requestSync again, so it waits another
                        // DEBOUNCE_MS and is dropped if openHostClient has turned false.
                        requestSync()
                    }
                }
            }
        }
    }

    /**
     * Entry point for scheduling a full sync. It does nothing while KdsRuntimeState.openHostClient
     * is false, and a null context leaves the previously stored one in place.
     */
    fun requestSync(voiceReminderMatchContext: ReminderDispatcher.MatchContext? = null) {
        if (!KdsRuntimeState.openHostClient) return
        if (voiceReminderMatchContext != null) {
            voiceMatchContext = voiceReminderMatchContext
        }
        synchronized(syncLock) {
            val now = SystemClock.elapsedRealtime()
            // A trigger is frequent when it comes less than DEBOUNCE_MS after the previous one or
            // while a run is in progress. A negative delta does not count, and the first call
            // compares against 0.
            val frequent = (now - lastTriggerTime) in 0 until DEBOUNCE_MS || running
            if (frequent) {
                triggerCount += 1
                // Logs at most one warning per 2000 ms and restarts the count afterwards, so the
                // count in each message covers the frequent triggers since the previous warning.
                if (now - lastLogTime >= 2000) {
                    lastLogTime = now
                    Logger.getInstance().warn("pendingOrder2KitchenOrderMo 触发频繁：count=${triggerCount}, running=${running}, pending=${pending}, debounceMs=${DEBOUNCE_MS}")
                    triggerCount = 0
                }
            }
            lastTriggerTime = now
            // Removing and re-posting moves the run to DEBOUNCE_MS after the latest call. Calls
            // arriving under 300 ms apart therefore keep delaying the sync until they stop.
            mainHandler.removeCallbacks(debounceRunnable)
            mainHandler.postDelayed(debounceRunnable, DEBOUNCE_MS)
        }
    }

    /**
     * Full rebuild of both kitchen tables. It reads all sources first, assembles dine-in orders,
     * then takeout orders, then merges rebuilt protected orders. It compares a signature with
     * lastSignature and, only on a difference, deletes and re-inserts rows inside one transaction.
     * Reminder dispatch and app flags follow.
     */
    private fun syncKitchenOrders() {
        var orders: List<ProductOrderAndItems>? = null
        val t0 = System.currentTimeMillis()
        // Reminder actions are taken at the start and handed on only when the write step succeeds
        // or is skipped as unchanged.
        val reminderActions = ReminderDispatcher.drainActions()
        // Read once so the whole run uses one context even if requestSync replaces it meanwhile.
        val cachedVoiceMatchContext = voiceMatchContext
        val pendingOrders = PendingOrderDao.getInstance().queryList(null, null)
        val pendingOrderItems = PendingOrderItemDao.getInstance().queryList(null, null)
        // Despite the name, this holds stored protected order uids that are no longer among the
        // current pending orders and still have rows in both kitchen tables; see
        // retainPendingOrderUids.
        val pendingOrderUids = pendingOrders.map { it.uid }.toSet().let(::retainPendingOrderUids)
        val kitchenOrderExts = KitchenOrderMoExtDao.queryList(null, null)
        val kitchenProductExts = KitchenProductItemExtDao.queryList(null, null)
        val kitchenProductSplits = KitchenProductSplitDao.queryList(null, null)
        // Per-uid overrides stored for orders and products. When present, their v2_state replaces
        // the computed process state.
        val kitchenOrderExtMap = kitchenOrderExts.associateBy { it.uid }
        val kitchenProductExtMap = kitchenProductExts.associateBy { it.uid }
        // Split rows grouped by the uid of the item they were split from.
        val kitchenProductSplitMap = kitchenProductSplits.groupBy { it.sourceUid }

        // Only ext rows whose v2_state is not -1 supply uids for the web order query.
        val takeoutOrderUids = kitchenOrderExts.filter { it.v2_state != -1 }.map { it.uid }.toSet()
        orders = WebOrderDao.getInstance().queryOrdersWithItems(takeoutOrderUids, 500)
        // Current kitchen rows before this run rewrites them. Part-finish counts and wake-up times
        // are carried over from them, and protected orders are rebuilt from them.
        val existingProducts = KitchenItemManager.getInstance().queryItemsCursor(null, null, true)

        val splitPartFinishQtyMap = HashMap<Long, Int>(existingProducts.size)
        val splitPartFinishQtyBySourceMap = HashMap<SplitPartFinishKey, Int>(existingProducts.size)
        val activeTableProductUids = HashSet<Long>(existingProducts.size)
        val cancelMarkOrderUids = HashSet<Long>(existingProducts.size)
        val restaurantKdsWakeUpTimeMap = HashMap<Long, String>(existingProducts.size)
        // Sums part-finish counts per (sort source, v2_state) so split rows can pick them up by
        // source. For example, two old rows of source 10 in state 2 with 1 and 2 finished give key
        // (10, 2) = 3. Rows without a sortSourceUid use their own uid.
        existingProducts.forEach { old ->
            val sortSourceUid = if (old.sortSourceUid > 0) old.sortSourceUid else old.uid
            if (old.partFinishQty > 0) {
                // Per-row counts by uid serve rows built without splits.
                splitPartFinishQtyMap[old.uid] = old.partFinishQty
                val splitKey = SplitPartFinishKey(sortSourceUid, old.v2_state)
                splitPartFinishQtyBySourceMap[splitKey] = (splitPartFinishQtyBySourceMap[splitKey] ?: 0) + old.partFinishQty
            }
            if (old.state == 5 || old.state == 6) {
                activeTableProductUids.add(old.uid)
                cancelMarkOrderUids.add(sortSourceUid)
            }
            // Non-empty wake-up times are kept by uid and copied onto the new row with the same
            // uid.
            if (old.restaurantKdsWakeUpTime.isNotEmpty()) {
                restaurantKdsWakeUpTimeMap[old.uid] = old.restaurantKdsWakeUpTime
            }
        }
        // State of the lowest-sortOrder process, the fallback for products bound to no process.
        val firstProcessBaseState = firstProcessBaseState()
        // Only processes with isDeleted 0 take part. Bindings to other processes are ignored when
        // the per-product map is built.
        val processes = SyncRestaurantKdsProcessDao.queryList("isDeleted=?", arrayOf("0"))
        val processBindings = SyncRestaurantKdsProcessProductDao.queryList(null, null)
        val firstProcessStateMap = buildFirstProcessStateMap(processes, processBindings, firstProcessBaseState)

        val resTables = RestaurantTableDao.getInstance().queryList(null, null)
        DebugLog.info("${TAG_BUILD_COST}查询：${System.currentTimeMillis() - t0}")
        val tableMap = resTables.associateBy { it.uid }
        val pendingItemsByOrder = pendingOrderItems.groupBy { it.pendingOrderUid }
        val kitchenOrders = ArrayList<KitchenOrderMo>(pendingOrders.size + (orders?.size ?: 0))
        val kitchenProducts = ArrayList<KitchenProductItem>(pendingOrderItems.size + (orders?.sumOf { it.orderItems?.size ?: 0 } ?: 0))
        // One product lookup per productUid per run, shared by the dine-in and takeout loops.
        val weightMetaCache = HashMap<Long, WeightProductMeta>()
        // Rebuilt before the conflict check. Orders that turn out to conflict with freshly built
        // items are removed from this result further down.
        val protectedRebuildResult = rebuildProtectedOrders(
            protectedOrderUids = pendingOrderUids,
            existingProducts = existingProducts,
            kitchenProductSplitMap = kitchenProductSplitMap
        )

        val t1 = System.currentTimeMillis()
        pendingOrders.forEach { order ->
            val override = kitchenOrderExtMap[order.uid]
            val overrideV2State = override?.v2_state
            val table = tableMap[order.tableUid]
            // Orders whose table is not found get no rows, so the next write removes any rows they
            // had.
            if (table == null) return@forEach

            val kitchenOrder = KitchenOrderMo()
            kitchenOrder.uniqueUid = order.uid
            kitchenOrder.uid = order.uid
            kitchenOrder.numberName = "无牌号"
            kitchenOrder.numberName = TableNameUtil.getDisplayName(table)
            kitchenOrder.tableUid = order.tableUid
            DebugLog.info("tableUid:${kitchenOrder.tableUid}")
            kitchenOrder.orderType = "中餐"
            kitchenOrder.datetime = order.createdDateTime
            kitchenOrder.remarks = order.remark
            // Provisional state. When the order has no ext override, it is replaced after the
            // items by their lowest state.
            kitchenOrder.v2_state = overrideV2State ?: firstProcessBaseState
            kitchenOrder.isDine = 1

            val items = pendingItemsByOrder[kitchenOrder.uid]
            var minItemState: Int? = null

            items?.forEach { item ->
                if (item.productUid == 999912388869479999L || item.productUid == 88881238886947888L) {
                    //跳过特殊商品uid
                } else {
                    // Starting process for this product: the lowest-sortOrder process it is bound
                    // to, else the global base state.
                    val productFirstProcessState = productFirstProcessState(
                        productUid = item.productUid,
                        firstProcessStateMap = firstProcessStateMap,
                        globalFallbackState = firstProcessBaseState
                    )
                    // Starts as the item's batch and, after each split is built, is replaced by
                    // that split's batch, even when that is null. A split with no batch of its own
                    // is judged by this value: the item's batch for the first split, the previous
                    // split's batch after that.
                    var orderBatch = item.orderBatch
                    val itemSplits = kitchenProductSplitMap[item.uid]
                    // Used only when the item is not split: a stored product override, else the
                    // product's starting process state.
                    val itemDefaultV2State = kitchenProductExtMap[item.uid]?.v2_state ?: productFirstProcessState
                    // Split rows replace the item only when their quantities add up to
                    // item.quantity. Otherwise one row with the full quantity is built and the
                    // splits are ignored.
                    val itemsFromSplit = buildItemsFromSplits(
                        splitRows = itemSplits,
                        sourceUid = item.uid,
                        defaultItemV2State = itemDefaultV2State,
                        fallbackQty = item.quantity
                    ) { split, itemV2State, itemQty ->
                        KitchenProductItem().apply {
                            //item uid按拆分规则重写，sourceUid必须沿用原uid，保证拆分与合并共用同一排序基准
                            uniqueUid = split?.splitUid ?: item.uid
                            uid = split?.splitUid ?: item.uid
                            sortSourceUid = split?.sourceUid ?: item.uid
                            orderUniqueUid = kitchenOrder.uniqueUid
                            orderUid = order.uid
                            tableUid = order.tableUid
                            name = item.name
                            price = item.price
                            qty = itemQty
                            datetime = order.createdDateTime
                            remarksAndAttributes = mergeRemarks(order.remark, item.remark)
                            remarks = remarksAndAttributes // the card shows remarks
                            numberName = kitchenOrder.numberName
                            v2_state = itemV2State
                            productUid = item.productUid
                            isDine = 1
                            state = item.state
                            // 加菜: the split's (or item's) batch is a follow-up batch; 催菜: urged.
                            isChaseProduct = (split?.orderBatch ?: orderBatch)?.isInitialOrder == false
                            // An item counts as urged only for DishesStatus.UrgentProduction.
                            // isChaseProduct above is false when no batch is known, since null ==
                            // false is false.
                            isQuickProduct = item.dishesStatus == DishesStatus.UrgentProduction
                            // Split rows take the summed count of their source in their own state;
                            // other rows take the old count of the same uid. Either way the value
                            // is clamped to 0 up to the truncated qty, so qty 1.5 allows at most
                            // 1.
                            partFinishQty = (split?.let { lookupPartFinishQty(splitPartFinishQtyBySourceMap, split.sourceUid, itemV2State, itemQty) }
                                ?: splitPartFinishQtyMap[split?.splitUid ?: item.uid]
                                ?: 0).coerceIn(0, itemQty.toInt().coerceAtLeast(0))
                            productAttributes = convertItemAttributes(item.itemAttributes)
                            // Runs after partFinishQty was clamped to the unscaled quantity. It
                            // may then move a fractional or weighed quantity into scaleQty.
                            applyWeightScale(
                                productItem = this,
                                sourceQty = item.quantity,
                                cache = weightMetaCache,
                                unitNameProvider = { item.productUnitNameChars }
                            )
                            // Only a non-empty carried-over time is copied; otherwise the new row
                            // keeps its default.
                            val wakeUpValue = restaurantKdsWakeUpTimeMap[split?.splitUid ?: item.uid]
                            if (!wakeUpValue.isNullOrEmpty()) {
                                restaurantKdsWakeUpTime = wakeUpValue
                            }
                            if (split != null) {
                                orderBatch = split.orderBatch
                            }
                        }
                    }
                    kitchenProducts.addAll(itemsFromSplit)
                    // With an ext override the order keeps that state; otherwise its state tracks
                    // the lowest item state.
                    if (overrideV2State == null) {
                        itemsFromSplit.forEach { candidate ->
                            minItemState = minItemState?.let { min(it, candidate.v2_state) } ?: candidate.v2_state
                        }
                    }
                }

            }

            if (overrideV2State == null) {
                // No items, or only skipped ones, leave the order at the global base state.
                kitchenOrder.v2_state = minItemState ?: firstProcessBaseState
            }
            kitchenOrders.add(kitchenOrder)
        }
        DebugLog.info("${TAG_BUILD_COST}组装 pendingOrder：${System.currentTimeMillis() - t0}")

        val t2 = System.currentTimeMillis()
        // ===== 外卖单部分 =====
        orders?.forEach { order ->
            val dateTime = DateUtil.formatDateTime(order.datetime)
            val override = kitchenOrderExtMap[order.id.toLong()]
            // A missing ext row maps to -1, so only orders with a stored state other than -1 are
            // built.
            val overrideV2State = override?.v2_state ?: -1
            if (overrideV2State != -1) {
                val kitchenOrder = KitchenOrderMo()
                kitchenOrder.uniqueUid = order.id.toLong()
                kitchenOrder.uid = order.id.toLong()
                kitchenOrder.numberName = order.daySeq
                kitchenOrder.tableUid = 0L
                kitchenOrder.orderType = "外卖"
                kitchenOrder.datetime = dateTime
                kitchenOrder.v2_state = overrideV2State
                kitchenOrder.isDine = 0
                kitchenOrder.orderId = order.id.toLong()
                kitchenOrder.reservationTime = order.reservationTimeStr
                kitchenOrder.orderNo = order.orderNo
                kitchenOrder.webOrderNo = order.webOrderNo
                kitchenOrder.daySeq = order.daySeq
                kitchenOrder.orderSource = order.orderSource
                kitchenOrder.remarks = order.comment

                val orderItems: List<Item> = order.orderItems

                var minItemState: Int? = null
                orderItems.forEach { item ->
                    val productFirstProcessState = productFirstProcessState(
                        productUid = item.productUid.toLong(),
                        firstProcessStateMap = firstProcessStateMap,
                        globalFallbackState = firstProcessBaseState
                    )
                    // An unsplit item without its own override starts no earlier than its order:
                    // the larger of the order's stored state and the product's starting state, for
                    // example max(4, 2) = 4.
                    val itemDefaultV2State = kitchenProductExtMap[item.id.toLong()]?.v2_state
                        ?: maxOf(overrideV2State, productFirstProcessState)
                    val itemSplits = kitchenProductSplitMap[item.id.toLong()]
                    val itemsFromSplit = buildItemsFromSplits(
                        splitRows = itemSplits,
                        sourceUid = item.id.toLong(),
                        defaultItemV2State = itemDefaultV2State,
                        fallbackQty = item.productQuantity
                    ) { split, itemV2State, itemQty ->
                        KitchenProductItem().apply {
                            uniqueUid = split?.splitUid ?: item.id.toLong()
                            uid = split?.splitUid ?: item.id.toLong()
                            sortSourceUid = split?.sourceUid ?: item.id.toLong()
                            orderUniqueUid = kitchenOrder.uniqueUid // 关联同一订单
                            orderUid = order.id.toLong()
                            name = item.productName.orEmpty()
                            price = item.productPrice
                            qty = itemQty
                            datetime = dateTime
                            remarksAndAttributes = mergeRemarks(order.comment, item.remark)
                            remarks = remarksAndAttributes // the card shows remarks
                            numberName = order.daySeq
                            v2_state = itemV2State
                            productUid = item.productUid.toLong()
                            isDine = 0
                            orderNo = order.orderNo
                            webOrderNo = order.webOrderNo
                            daySeq = order.daySeq
                            orderSource = order.orderSource
                            partFinishQty = (split?.let { lookupPartFinishQty(splitPartFinishQtyBySourceMap, split.sourceUid, itemV2State, itemQty) }
                                ?: splitPartFinishQtyMap[split?.splitUid ?: item.id.toLong()]
                                ?: 0).coerceIn(0, itemQty.toInt().coerceAtLeast(0))

                            tableUid = 0
                            productAttributes = convertSdkAttributes(item.productAttributeList)
                            applyWeightScale(
                                productItem = this,
                                sourceQty = item.productQuantity,
                                cache = weightMetaCache,
                                unitNameProvider = { item.productUnitName }
                            )
                        }
                    }
                    kitchenProducts.addAll(itemsFromSplit)
                    itemsFromSplit.forEach { candidate ->
                        minItemState = minItemState?.let { min(it, candidate.v2_state) } ?: candidate.v2_state
                    }
                }
                // The order shows its lowest item state; an order with no items keeps its stored
                // state.
                kitchenOrder.v2_state = minItemState ?: overrideV2State
                kitchenOrders.add(kitchenOrder)
            }

        }
        // A protected order conflicts when one of its old rows has the same uniqueUid as a row
        // built in this run. Such orders lose protection, both for this run and in the stored set.
        val conflictOrderUids = collectConflictingOrderUids(
            protectedOrderUids = pendingOrderUids,
            existingProducts = existingProducts,
            currentProductItems = kitchenProducts
        )
        val effectiveProtectedOrderUids = if (conflictOrderUids.isNotEmpty()) {
            pendingOrderUids - conflictOrderUids
        } else {
            pendingOrderUids
        }
        if (conflictOrderUids.isNotEmpty()) {
            // The reduced set is persisted only when something was removed, so later runs start
            // from it.
            ProtectedOrderStore.saveProtectedOrderUids(effectiveProtectedOrderUids)
        }
        val mergedProtectedRebuildResult = removeExcludedOrders(
            rebuildResult = protectedRebuildResult,
            excludedOrderUids = conflictOrderUids
        )
        // Rebuilt protected orders are appended after the freshly built ones and written together
        // with them.
        kitchenOrders.addAll(mergedProtectedRebuildResult.kitchenOrders)
        kitchenProducts.addAll(mergedProtectedRebuildResult.productItems)
        val t3 = System.currentTimeMillis()
        DebugLog.info("${TAG_BUILD_COST}组装 takeoutOrder：${System.currentTimeMillis() - t0}")

        val t4 = System.currentTimeMillis()
        // The protected and rebuilt uid sets are part of the signature, so a change in protection
        // alone forces a write even when the rows are identical.
        val signature = buildSignature(
            kitchenOrders = kitchenOrders,
            productItems = kitchenProducts,
            protectedOrderUids = effectiveProtectedOrderUids,
            rebuiltOrderUids = mergedProtectedRebuildResult.rebuiltOrderUids
        )
        // An equal signature means the tables already hold this content. The write is skipped and
        // counts as a success.
        val skipWrite = signature == lastSignature
        val signatureEnd = System.currentTimeMillis()

        val writeStart = System.currentTimeMillis()
        val writeSucceed = if (skipWrite) {
            true
        } else {
            val written = try {
                LocalDatabase.getDatabase().beginTransaction()
                run {
                    // Protected orders that were not rebuilt keep their current rows; only rows
                    // outside them are deleted. For example, protected {7, 8} with rebuilt {8}
                    // gives stale {7}, and order 8's rows are deleted and re-inserted from the
                    // rebuild result.
                    val staleOrderUids = effectiveProtectedOrderUids - mergedProtectedRebuildResult.rebuiltOrderUids
                    if (staleOrderUids.isEmpty()) {
                        // With no stale orders, both tables are emptied and fully re-inserted.
                        LocalDatabase.getDatabase().delete("kitchenOrder", null, null)
                        LocalDatabase.getDatabase().delete("kitchenProductItem", null, null)
                    } else {
                        val staleOrderUidsWhere = staleOrderUids.buildNotInClause("uniqueUid")
                        LocalDatabase.getDatabase().delete("kitchenOrder", staleOrderUidsWhere, null)
                        LocalDatabase.getDatabase().delete("kitchenProductItem", staleOrderUids.buildNotInClause("orderUniqueUid"), null)
                    }
                }
                // Inserts run inside the same transaction as the deletes, so both are committed
                // together.
                KitchenOrderDao.getInstance().insertAll(kitchenOrders)
                KitchenItemManager.getInstance().insertAll(kitchenProducts)


                // Marked successful only after both inserts. An exception skips this, and
                // endTransaction in finally then rolls everything back, keeping the previous rows.
                LocalDatabase.getDatabase().setTransactionSuccessful()
                true
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.getInstance().error("pendingOrder2KitchenOrderMo Exception：${e.message}")
                false
            } finally {
                LocalDatabase.getDatabase().endTransaction()
            }
            // lastSignature moves only on a committed write, so the same content is attempted
            // again on the next run after a failure.
            if (written) {
                lastSignature = signature
            }
            written
        }
        // skipWrite is passed on so the dispatcher can tell an unchanged run from a written one.
        if (writeSucceed) {
            ReminderDispatcher.dispatchActions(reminderActions, kitchenProducts, skipWrite, cachedVoiceMatchContext)
        }
        val writeEnd = System.currentTimeMillis()
        val t4Cost = System.currentTimeMillis() - t0
        DebugLog.info("${TAG_BUILD_COST}插入：$t4Cost")
        DebugLog.info("${TAG_BUILD_COST}skipWrite：$skipWrite")
        // Runs over 100 ms log a per-phase breakdown. takeoutAssemble also covers the conflict
        // check and protected merge, which finish before t3.
        if (t4Cost > 100) {
            Logger.getInstance().warn(
                "abc-正餐单据转换厨打（桌台单据+网单）耗时超过100ms：$t4Cost, " +
                        "query=${t1 - t0}, pendingAssemble=${t2 - t1}, takeoutAssemble=${t3 - t2}, " +
                        "signature=${signatureEnd - t4}, write=${writeEnd - writeStart}, skipWrite=$skipWrite, " +
                        "orderCount=${kitchenOrders.size}, productCount=${kitchenProducts.size}, takeoutCount=${orders?.size ?: 0}"
            )
        }

        // Both flags are posted at the end of every run that does not throw, whether the write
        // happened, was skipped or failed.
        AppFlags.postFlag(1002)
        AppFlags.postFlagDelayed(80, 50)
    }

    /**
     * Serialises everything that is written into one string. Orders and items are appended from
     * sorted copies, so the order in which they were built does not matter. Only the fields listed
     * here take part; a change limited to others, such as productAttributes or
     * restaurantKdsWakeUpTime, leaves the signature equal and the write is skipped.
     */
    private fun buildSignature(
        kitchenOrders: List<KitchenOrderMo>,
        productItems: List<KitchenProductItem>,
        protectedOrderUids: Set<Long>,
        rebuiltOrderUids: Set<Long>
    ): String {
        // Capacity guess of 128 characters per order and 160 per item; the builder still grows
        // past it.
        val sb = StringBuilder(kitchenOrders.size * 128 + productItems.size * 160)
        // Section labels and list sizes separate the parts, so the same values divided differently
        // between orders and items give different strings.
        sb.appendSignaturePart("orders")
        sb.appendSignaturePart(kitchenOrders.size)
        kitchenOrders.sortedWith(compareBy<KitchenOrderMo> { it.uniqueUid }.thenBy { it.uid }).forEach { order ->
            sb.appendSignaturePart(order.uniqueUid)
            sb.appendSignaturePart(order.uid)
            sb.appendSignaturePart(order.numberName)
            sb.appendSignaturePart(order.orderType)
            sb.appendSignaturePart(order.datetime)
            sb.appendSignaturePart(order.v2_state)
            sb.appendSignaturePart(order.isDine)
            sb.appendSignaturePart(order.remarks)
            sb.appendSignaturePart(order.orderNo)
            sb.appendSignaturePart(order.webOrderNo)
            sb.appendSignaturePart(order.daySeq)
            sb.appendSignaturePart(order.orderSource)
            sb.appendSignaturePart(order.orderId)
            sb.appendSignaturePart(order.reservationTime)
            sb.appendSignaturePart(order.tableUid)
        }
        sb.appendSignaturePart("products")
        sb.appendSignaturePart(productItems.size)
        // Items are sorted by order, then sort source, then uniqueUid, which puts the split rows
        // of one item next to each other.
        productItems.sortedWith(
            compareBy<KitchenProductItem> { it.orderUniqueUid }.thenBy { it.sortSourceUid }.thenBy { it.uniqueUid }
        ).forEach { item ->
            sb.appendSignaturePart(item.uniqueUid)
            sb.appendSignaturePart(item.orderUniqueUid)
            sb.appendSignaturePart(item.uid)
            sb.appendSignaturePart(item.sortSourceUid)
            sb.appendSignaturePart(item.productUid)
            sb.appendSignaturePart(item.orderUid)
            sb.appendSignaturePart(item.tableUid)
            sb.appendSignaturePart(item.name)
            // Decimals go in as plain strings that keep their scale, so 1.0 and 1.00 differ here.
            sb.appendSignaturePart(item.price.toSafeString())
            sb.appendSignaturePart(item.qty.toSafeString())
            sb.appendSignaturePart(item.datetime)
            sb.appendSignaturePart(item.remarksAndAttributes)
            sb.appendSignaturePart(item.numberName)
            sb.appendSignaturePart(item.v2_state)
            sb.appendSignaturePart(item.isDine)
            sb.appendSignaturePart(item.state)
            sb.appendSignaturePart(item.isChaseProduct)
            sb.appendSignaturePart(item.isQuickProduct)
            sb.appendSignaturePart(item.partFinishQty)
            sb.appendSignaturePart(item.webOrderNo)
            sb.appendSignaturePart(item.orderSource)
            sb.appendSignaturePart(item.reservationTime)
            sb.appendSignaturePart(item.scaleQty.toSafeString())
            sb.appendSignaturePart(item.productUnitName)
        }
        sb.appendSignaturePart("protected")
        // Uid sets are sorted because set iteration order is not fixed.
        protectedOrderUids.sorted().forEach { uid -> sb.appendSignaturePart(uid) }
        sb.appendSignaturePart("rebuilt")
        rebuiltOrderUids.sorted().forEach { uid -> sb.appendSignaturePart(uid) }
        return sb.toString()
    }

    /**
     * Writes the length, ':', the text and '|', so a value containing ':' or '|' cannot shift the
     * boundaries; "ab" becomes 2:ab|. Null and the empty string both become 0:|.
     */
    private fun StringBuilder.appendSignaturePart(value: Any?) {
        val text = value?.toString().orEmpty()
        append(text.length)
        append(':')
        append(text)
        append('|')
    }

    /**
     * Rebuilds protected orders whose items now have split rows. An order is skipped, and keeps
     * its current rows through the stale branch of the write step, when its stored order row or
     * items are missing, when none of its items has splits, or when expansion fails.
     */
    private fun rebuildProtectedOrders(
        protectedOrderUids: Set<Long>,
        existingProducts: List<KitchenProductItem>,
        kitchenProductSplitMap: Map<Long, List<KitchenProductSplitExt>>
    ): ClearTableProtectedRebuildResult {
        if (protectedOrderUids.isEmpty()) {
            return ClearTableProtectedRebuildResult(
                rebuiltOrderUids = emptySet(),
                kitchenOrders = emptyList(),
                productItems = emptyList()
            )
        }
        // Stored order rows are reused as they are, with only v2_state replaced below.
        val oldOrders = KitchenOrderDao.getInstance().queryList(protectedOrderUids.buildInClause("uniqueUid"), null)
            .associateBy { it.uniqueUid }
        val oldProductsByOrder = existingProducts
            .filter { it.orderUniqueUid in protectedOrderUids }
            .groupBy { it.orderUniqueUid }
        val rebuiltOrderUids = mutableSetOf<Long>()
        val kitchenOrders = ArrayList<KitchenOrderMo>()
        val productItems = ArrayList<KitchenProductItem>()
        protectedOrderUids.forEach { orderUid ->
            val oldOrder = oldOrders[orderUid]
            val oldProducts = oldProductsByOrder[orderUid]
            if (oldOrder == null || oldProducts.isNullOrEmpty()) {
                Logger.getInstance().warn("KDS清台保护单据缺少旧数据，跳过重建：orderUid=$orderUid")
                return@forEach
            }
            // Split rows are found through getSortKey, so both split and unsplit old rows of a
            // source match.
            val hasSplit = oldProducts.any { kitchenProductSplitMap[getSortKey(it)]?.isNotEmpty() == true }
            if (!hasSplit) return@forEach
            val rebuiltProducts = expandSplitProducts(
                orderUid = orderUid,
                oldProducts = oldProducts,
                kitchenProductSplitMap = kitchenProductSplitMap
            )
            if (rebuiltProducts.isEmpty()) {
                Logger.getInstance().warn("KDS清台保护单据无可重建菜品，跳过重建：orderUid=$orderUid")
                return@forEach
            }
            // The order shows the lowest state among its rebuilt items; minOf is reached only with
            // a non-empty list.
            oldOrder.v2_state = rebuiltProducts.minOf { it.v2_state }
            kitchenOrders.add(oldOrder)
            productItems.addAll(rebuiltProducts)
            rebuiltOrderUids.add(orderUid)
        }
        if (rebuiltOrderUids.isNotEmpty()) {
            Logger.getInstance().warn("KDS重建收银清台保护单据：${rebuiltOrderUids.joinToString(",")}")
        }
        return ClearTableProtectedRebuildResult(
            rebuiltOrderUids = rebuiltOrderUids,
            kitchenOrders = kitchenOrders,
            productItems = productItems
        )
    }

    /**
     * Replaces each split source's old rows with one clone of the first old row per split row, and
     * copies sources without split rows unchanged. Any quantity mismatch or failed clone makes the
     * whole result empty, which the caller treats as nothing to rebuild.
     */
    private fun expandSplitProducts(
        orderUid: Long,
        oldProducts: List<KitchenProductItem>,
        kitchenProductSplitMap: Map<Long, List<KitchenProductSplitExt>>
    ): List<KitchenProductItem> {
        val rebuiltProducts = ArrayList<KitchenProductItem>(oldProducts.size)
        // Split rows are sorted by datetime, then splitUid, the same order buildItemsFromSplits
        // uses.
        oldProducts.groupBy { getSortKey(it) }.forEach { (sourceUid, rows) ->
            val splitRows = kitchenProductSplitMap[sourceUid]
                ?.sortedWith(compareBy<KitchenProductSplitExt> { it.datetime }.thenBy { it.splitUid })
                ?.takeIf { it.isNotEmpty() }
            if (splitRows == null) {
                rebuiltProducts.addAll(rows)
                return@forEach
            }
            // Old rows of a source are summed, with null quantities as 0. Rows of 1 and 2 against
            // split rows 1, 1, 1 match at 3 and give three clones of quantity 1.
            val sourceQty = rows.fold(BigDecimal.ZERO) { sum, row ->
                sum + (row.qty ?: BigDecimal.ZERO)
            }
            if (!splitQtyMatches(splitRows, sourceQty)) {
                Logger.getInstance().warn("KDS清台保护单据拆分数量不一致，保留旧单据：orderUid=$orderUid, sourceUid=$sourceUid")
                // This return leaves expandSplitProducts itself because Map.forEach is inline, so
                // one mismatched source drops the entire order from rebuilding.
                return emptyList()
            }
            val baseProduct = rows.firstOrNull() ?: return emptyList()
            splitRows.forEach { splitRow ->
                val itemQty = splitRow.qty.toSafeDecimal()
                val item = baseProduct.clone() ?: return emptyList()
                item.uniqueUid = splitRow.splitUid
                item.uid = splitRow.splitUid
                item.sortSourceUid = splitRow.sourceUid
                item.qty = itemQty
                item.v2_state = splitRow.v2_state
                // Clones start with no finished count and no merge grouping, whatever the old row
                // held.
                item.partFinishQty = 0
                item.mergedMain = false
                item.mergedList = null
                rebuiltProducts.add(item)
            }
        }
        return rebuiltProducts
    }

    /**
     * Finds protected orders whose old rows share a uniqueUid with a row built in this run.
     * Non-positive uniqueUids are ignored, and empty inputs give an empty set.
     */
    private fun collectConflictingOrderUids(
        protectedOrderUids: Set<Long>,
        existingProducts: List<KitchenProductItem>,
        currentProductItems: List<KitchenProductItem>
    ): Set<Long> {
        if (protectedOrderUids.isEmpty() || currentProductItems.isEmpty()) return emptySet()

        val currentProductUids = currentProductItems
            .mapNotNullTo(HashSet(currentProductItems.size)) { item ->
                item.uniqueUid.takeIf { it > 0L }
            }
        if (currentProductUids.isEmpty()) return emptySet()

        val conflictingProducts = existingProducts.filter { item ->
            item.orderUniqueUid in protectedOrderUids && item.uniqueUid in currentProductUids
        }
        if (conflictingProducts.isEmpty()) return emptySet()

        // LinkedHashSet keeps first-seen order for the log line.
        val conflictingOrderUids = conflictingProducts.mapTo(LinkedHashSet()) { it.orderUniqueUid }
        val conflictingProductUids = conflictingProducts.mapTo(LinkedHashSet()) { it.uniqueUid }
        Logger.getInstance().warn(
            "KDS清台保护单与当前有效单商品冲突，释放旧保护：" +
            "orderUids=${conflictingOrderUids.joinToString(",")}, " +
            "productUids=${conflictingProductUids.joinToString(",")}"
        )
        return conflictingOrderUids
    }

    /**
     * Drops the excluded orders from all three parts of the result; with nothing excluded, the
     * same instance is returned.
     */
    private fun removeExcludedOrders(
        rebuildResult: ClearTableProtectedRebuildResult,
        excludedOrderUids: Set<Long>
    ): ClearTableProtectedRebuildResult {
        if (excludedOrderUids.isEmpty()) return rebuildResult
        return ClearTableProtectedRebuildResult(
            rebuiltOrderUids = rebuildResult.rebuiltOrderUids - excludedOrderUids,
            kitchenOrders = rebuildResult.kitchenOrders.filter { it.uniqueUid !in excludedOrderUids },
            productItems = rebuildResult.productItems.filter { it.orderUniqueUid !in excludedOrderUids }
        )
    }
    /**
     * Narrows the stored protected set: uids that are pending again are dropped, as are uids with
     * no kitchenOrder row or no item rows. For example, stored {5, 6, 9} with pending {6} and only
     * 5 still in the tables gives {5}, which is saved back. This method never adds uids.
     */
    private fun retainPendingOrderUids(currentPendingOrderUids: Set<Long>): Set<Long> {
        val storedPendingOrderUids = ProtectedOrderStore.getProtectedOrderUids()
        if (storedPendingOrderUids.isEmpty()) return emptySet()
        val candidateUids = storedPendingOrderUids.filterNot { it in currentPendingOrderUids }.toSet()
        val retainedUids = filterExistingOrderUids(candidateUids)
        // Saved only when the set changed, so an unchanged set causes no store write.
        if (retainedUids != storedPendingOrderUids) {
            ProtectedOrderStore.saveProtectedOrderUids(retainedUids)
        }
        if (retainedUids.isNotEmpty()) {
            Logger.getInstance().warn("KDS保留收银清台单据：${retainedUids.joinToString(",")}")
        }
        return retainedUids
    }

    /**
     * Keeps uids that have both a kitchenOrder row and at least one kitchenProductItem row.
     * Non-positive uids are dropped before the numbers are joined into the IN list, and an empty
     * list returns without querying.
     */
    private fun filterExistingOrderUids(orderUids: Set<Long>): Set<Long> {
        if (orderUids.isEmpty()) return emptySet()
        val inClause = orderUids.filter { it > 0 }.joinToString(",")
        if (inClause.isEmpty()) return emptySet()
        val existingOrderUids = HashSet<Long>()
        LocalDatabase.getDatabase().rawQuery(
            "SELECT uniqueUid FROM kitchenOrder WHERE uniqueUid IN ($inClause)",
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                existingOrderUids.add(cursor.getLong(0))
            }
        }
        val existingProductOrderUids = HashSet<Long>()
        LocalDatabase.getDatabase().rawQuery(
            "SELECT DISTINCT orderUniqueUid FROM kitchenProductItem WHERE orderUniqueUid IN ($inClause)",
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                existingProductOrderUids.add(cursor.getLong(0))
            }
        }
        // Intersection: an order row with no item rows does not count.
        existingOrderUids.retainAll(existingProductOrderUids)
        return existingOrderUids
    }

    /**
     * Joins the uids straight into the SQL text; {3, 4} with uniqueUid gives uniqueUid IN (3,4).
     * Callers here pass only non-empty sets.
     */
    private fun Set<Long>.buildInClause(columnName: String): String = "$columnName IN (${joinToString(",")})"

    /**
     * Same form with NOT IN; used to delete every row outside the stale protected orders.
     */
    private fun Set<Long>.buildNotInClause(columnName: String): String = "$columnName NOT IN (${joinToString(",")})"

    /**
     * Maps the lowest sortOrder among processes with isDeleted 0 to a state as (sortOrder - 1) *
     * 2, so 1 gives 0 and 3 gives 4. With no processes the result is 0.
     */
    private fun firstProcessBaseState(): Int {
        return SyncRestaurantKdsProcessDao.queryList("isDeleted=?", arrayOf("0"))
            .minByOrNull { it.sortOrder }
            ?.let { (it.sortOrder - 1) * 2 }
            ?: 0
    }

    /**
     * For each product, takes the lowest sortOrder among the listed processes it is bound to and
     * turns it into a state the same way; sortOrders 3 and 2 give 2. A sortOrder below 1 maps to
     * fallbackState. Products with no usable binding are absent, so callers fall back to the
     * global state.
     */
    private fun buildFirstProcessStateMap(
        processes: List<SyncRestaurantKdsProcess>,
        processProductBindings: List<SyncRestaurantKdsProcessProduct>,
        fallbackState: Int
    ): Map<Long, Int> {
        if (processes.isEmpty() || processProductBindings.isEmpty()) return emptyMap()
        val processSortMap = processes.associate { it.uid to it.sortOrder }
        val productMinSort = HashMap<Long, Int>()
        processProductBindings.forEach { binding ->
            val sort = processSortMap[binding.processUid] ?: return@forEach
            val current = productMinSort[binding.productUid]
            if (current == null || sort < current) {
                productMinSort[binding.productUid] = sort
            }
        }
        if (productMinSort.isEmpty()) return emptyMap()
        return HashMap<Long, Int>(productMinSort.size).apply {
            productMinSort.forEach { (productUid, sortOrder) ->
                val state = if (sortOrder >= 1) ((sortOrder - 1) * 2).coerceAtLeast(0) else fallbackState
                put(productUid, state)
            }
        }
    }

    private fun productFirstProcessState(
        productUid: Long,
        firstProcessStateMap: Map<Long, Int>,
        globalFallbackState: Int
    ): Int = firstProcessStateMap[productUid] ?: globalFallbackState

    /**
     * Returns one row per split, sorted by datetime then splitUid, when the split quantities add
     * up exactly to fallbackQty. Otherwise it returns a single row with fallbackQty and
     * defaultItemV2State, so item qty 3 with splits 1 and 1 yields one row of 3. A null
     * fallbackQty never matches and gives one row of quantity 0.
     */
    private fun buildItemsFromSplits(
        splitRows: List<KitchenProductSplitExt>?,
        sourceUid: Long,
        defaultItemV2State: Int,
        fallbackQty: BigDecimal?,
        builder: (KitchenProductSplitExt?, Int, BigDecimal) -> KitchenProductItem
    ): List<KitchenProductItem> {
        val sanitizedSplits = splitRows
            ?.sortedWith(compareBy<KitchenProductSplitExt> { it.datetime }.thenBy { it.splitUid })
            ?.takeIf { it.isNotEmpty() && splitQtyMatches(it, fallbackQty) }
        if (sanitizedSplits == null) {
            return listOf(
                builder(null, defaultItemV2State, fallbackQty ?: BigDecimal.ZERO)
            )
        }
        return sanitizedSplits.map { split ->
            val itemV2State = split.v2_state
            builder(split, itemV2State, split.qty.toSafeDecimal())
        }
    }

    /**
     * Caps a finished count at the whole-number part of qty and floors it at 0. A count of 5 with
     * qty 2.7 gives 2, and any count with negative qty gives 0.
     */
    private fun clampFinishQty(finishQty: Int, qty: BigDecimal): Int {
        val maxQty = qty.toInt().coerceAtLeast(0)
        return finishQty.coerceIn(0, maxQty)
    }

    /**
     * Finished counts are summed per source and state, not per split. Each split of that source in
     * that state therefore sees the whole sum, clamped to its own quantity: a sum of 3 with two
     * splits of 2 gives 2 to each.
     */
    private fun lookupPartFinishQty(
        splitPartFinishQtyMap: Map<SplitPartFinishKey, Int>,
        sourceUid: Long,
        splitItemV2State: Int,
        splitQty: BigDecimal
    ): Int {
        val key = SplitPartFinishKey(sourceUid = sourceUid, state = splitItemV2State)
        val finishQty = splitPartFinishQtyMap[key] ?: 0
        return clampFinishQty(finishQty = finishQty, qty = splitQty)
    }

    /**
     * Split rows point at their source through sortSourceUid; rows without one fall back to their
     * own uid.
     */
    private fun getSortKey(item: KitchenProductItem): Long {
        return if (item.sortSourceUid > 0) item.sortSourceUid else item.uid
    }

    /**
     * compareTo ignores scale, so 1.0 matches 1. Unparseable split quantities count as 0, and a
     * null expected quantity never matches.
     */
    private fun splitQtyMatches(splitRows: List<KitchenProductSplitExt>, qty: BigDecimal?): Boolean {
        val expectedQty = qty ?: return false
        val splitSum = splitRows.fold(BigDecimal.ZERO) { sum, row -> sum + row.qty.toSafeDecimal() }
        return splitSum.compareTo(expectedQty) == 0
    }

    /**
     * Joins trimmed order and item remarks with a full-width semicolon, so A and B give A；B. Equal
     * remarks appear once, one blank side gives the other, and two blanks give null.
     */
    private fun mergeRemarks(orderRemark: String?, itemRemark: String?): String? {
        val left = orderRemark?.trim().orEmpty()
        val right = itemRemark?.trim().orEmpty()
        if (left.isEmpty() && right.isEmpty()) return null
        if (left.isEmpty()) return right
        if (right.isEmpty()) return left
        if (left == right) return left
        return "$left；$right"
    }

    /**
     * Acts only with KDS enabled. For a product flagged as weighing, or any quantity with a
     * fractional part, a positive quantity moves to scaleQty and qty becomes 1; 0.75 gives
     * scaleQty 0.75 and qty 1. Zero or negative quantities stay in qty. The unit name comes from
     * the provider when non-blank, else from the product's base unit, which may be empty.
     */
    private fun applyWeightScale(
        productItem: KitchenProductItem,
        sourceQty: BigDecimal?,
        cache: MutableMap<Long, WeightProductMeta>,
        unitNameProvider: (() -> String?)? = null
    ) {
        //不开启KDS不替换
        if (!KdsRuntimeState.kdsEnabled) return
        val meta = getWeightMeta(productItem.productUid, cache)
        val qty = sourceQty ?: BigDecimal.ZERO
        if (!meta.isWeighting && !qty.hasFractionalScale()) {
            return
        }
        if (qty > BigDecimal.ZERO) {
            productItem.scaleQty = qty
            productItem.qty = BigDecimal.ONE
        }
        val unitName = unitNameProvider?.invoke()?.trim()?.takeIf { it.isNotEmpty() } ?: meta.baseUnitName
        productItem.productUnitName = unitName
    }

    /**
     * Non-positive uids get an empty meta without a lookup or cache entry; other uids are looked
     * up once per run.
     */
    private fun getWeightMeta(productUid: Long, cache: MutableMap<Long, WeightProductMeta>): WeightProductMeta {
        if (productUid <= 0L) return WeightProductMeta(null)
        return cache.getOrPut(productUid) {
            WeightProductMeta(ProductDao.getInstance().queryByUid(productUid))
        }
    }

    /**
     * True when a non-zero decimal part remains after dropping trailing zeros. 2.50 is true and
     * 3.00 is false; 100 becomes 1E+2 with a negative scale, so it is also false.
     */
    private fun BigDecimal.hasFractionalScale(): Boolean {
        return this.stripTrailingZeros().scale() > 0
    }

    /**
     * Null becomes an empty string, and plain notation avoids exponent forms such as 1E+2.
     */
    private fun BigDecimal?.toSafeString(): String {
        return this?.toPlainString().orEmpty()
    }

    /**
     * Blank or unparseable text gives zero instead of an exception.
     */
    private fun String?.toSafeDecimal(): BigDecimal {
        return runCatching {
            if (this.isNullOrBlank()) BigDecimal.ZERO else BigDecimal(this)
        }.getOrDefault(BigDecimal.ZERO)
    }

    /**
     * Returns null when ListUtil.hasItems rejects the list. A zero productAttributeUid falls back
     * to the row uid, and a missing quantity falls back to selectedQty.
     */
    private fun convertItemAttributes(itemAttributes: List<ItemAttribute>?): List<KitchenProductAttribute>? {
        if (!ListUtil.hasItems(itemAttributes)) return null
        return itemAttributes?.map { item ->
            KitchenProductAttribute().apply {
                uid = if (item.productAttributeUid != 0L) item.productAttributeUid else item.uid
                attributeGroup = item.attributeGroup
                attributeName = item.attributeName
                attributeValue = item.attributeValue
                packageUid = item.packageUid
                isDefault = item.isDefault
                sortValue = item.sortValue
                quantity = item.quantity ?: BigDecimal.valueOf(item.selectedQty)
            }
        }
    }

    /**
     * Same mapping for takeout attributes, always keeping the attribute's own uid.
     */
    private fun convertSdkAttributes(sdkAttributes: List<SdkProductAttribute>?): List<KitchenProductAttribute>? {
        if (!ListUtil.hasItems(sdkAttributes)) return null
        return sdkAttributes?.map { item ->
            KitchenProductAttribute().apply {
                uid = item.uid
                attributeGroup = item.attributeGroup
                attributeName = item.attributeName
                attributeValue = item.attributeValue
                packageUid = item.packageUid
                isDefault = item.isDefault
                sortValue = item.sortValue
                quantity = item.quantity ?: BigDecimal.valueOf(item.selectedQty)
            }
        }
    }

    /**
     * True only for Normal and UrgentProduction; null gives false.
     */
    fun isNormalOrUrgent(dishesStatus: DishesStatus?): Boolean {
        return dishesStatus == DishesStatus.Normal || dishesStatus == DishesStatus.UrgentProduction
    }

    /**
     * Weighing facts of one product; with no product found, it reports not weighing and an empty
     * base unit.
     */
    private data class WeightProductMeta(private val sdkProduct: SdkProduct? = null) {
        val baseUnitName: String
            get() = sdkProduct?.baseUnitName?.trim().orEmpty()

        val isWeighting: Boolean
            get() = sdkProduct?.isWeighting == true
    }

    /**
     * Orders and items rebuilt for protected orders, plus the uids actually rebuilt, which the
     * write step uses to decide which protected rows to keep.
     */
    private data class ClearTableProtectedRebuildResult(
        val rebuiltOrderUids: Set<Long>,
        val kitchenOrders: List<KitchenOrderMo>,
        val productItems: List<KitchenProductItem>
    )

    /**
     * Weighing flags per product for the per-order path, read by applyWeightMeta.
     */
    private data class WeightFlags(
        val isWeightBarcode: Boolean,
        val isWeightProduct: Boolean,
        val shouldUseMeasure: Boolean
    )

    /**
     * Key for finished counts summed over all rows of one source item in one v2_state.
     */
    internal data class SplitPartFinishKey(
        val sourceUid: Long,
        val state: Int
    )

    /**
     * Per-order path for one pending order. It updates the order row when its fields changed,
     * upserts its item rows, then deletes rows of items that left the order. maps supplies stored
     * item status, batches and wake-up data.
     */
    @JvmStatic
    internal fun insertOrUpdateOrder(
        pendingOrder: PendingOrder,
        maps: KitchenOrderMappings
    ) {
        val (kitchenOrderMo, hasChanges) = syncOrderEntity(pendingOrder, maps)
        logOrderChanges(pendingOrder, kitchenOrderMo, hasChanges)

        /**
         * Removals run after the upsert and only target statusMap keys missing from the order's
         * current items.
         */
        upsertKitchenItems(pendingOrder, kitchenOrderMo, maps)
        syncRemovals(pendingOrder, maps)
    }

    /**
     * Writes one row per item, or one row per stored split when the item has splits. Finished
     * counts come from the part-finish tables, weighing flags from buildWeightFlagsMap, and
     * wake-up state and times from maps.
     */
    private fun upsertKitchenItems(
        pendingOrder: PendingOrder,
        kitchenOrderMo: KitchenOrderMo,
        maps: KitchenOrderMappings
    ) {
        val partFinishQtyMap = queryPartFinishQtyMap(kitchenOrderMo.uid)
        // Loads finished counts of every order, keyed by source and state.
        val splitPartFinishQtyMap = querySplitPartFinishQtyMap()
        val weightMetaMap = buildWeightFlagsMap(pendingOrder.items, "堂食")
        val wakeUpTimeMap = maps.wakeUpTimeMap
        val wakeUpUids = maps.wakeUpUids
        val wakeUpSourceUids = maps.wakeUpSourceUids
        // Set per item from maps.orderBatchMap before the local builder is called, so the builder
        // sees the batch of the item being written.
        var orderBatch: OrderBatch? = null

        for (pendingOrderItem in pendingOrder.items) {
            orderBatch = maps.orderBatchMap[pendingOrderItem.batchUid]

            fun buildProductItem(split: KitchenProductSplitExt?, state: Int, qty: BigDecimal): KitchenProductItem {
                val item = KitchenProductItem()
                item.uniqueUid = if (split != null) split.splitUid else pendingOrderItem.uid
                item.orderUniqueUid = kitchenOrderMo.uid
                item.uid = if (split != null) split.splitUid else pendingOrderItem.uid
                item.sortSourceUid = if (split != null) split.sourceUid else pendingOrderItem.uid
                item.productUid = pendingOrderItem.productUid
                item.orderUid = kitchenOrderMo.uid
                item.tableUid = kitchenOrderMo.tableUid
                item.name = pendingOrderItem.productName
                item.price = pendingOrderItem.sellPrice
                item.qty = qty
                item.datetime = kitchenOrderMo.datetime
                item.remarks = mergeRemarkLines(pendingOrder.remark, pendingOrderItem.remark)
                item.isDine = 1
                item.sdkProductAttributes = sdkProductAttributesOf(pendingOrderItem.productAttributes)
                item.numberName = kitchenOrderMo.numberName
                item.v2_state = state
                // Unsplit rows look up their finished count by the item uid in the per-order map;
                // split rows look it up by source and state.
                item.partFinishQty = if (split == null) {
                    clampFinishQty(partFinishQtyMap[pendingOrderItem.uid] ?: 0, qty)
                } else {
                    lookupPartFinishQty(splitPartFinishQtyMap, split.sourceUid, state, qty)
                }

                // Items of a follow-up batch show the batch's creation time
                val batch = orderBatch
                // No batch, or an initial batch, keeps the order time and leaves the row unmarked
                // as a chase item.
                if (batch != null && !batch.isInitialOrder) {
                    item.isChaseProduct = true
                    val createdDateTime = batch.createdDateTime
                    if (!createdDateTime.isNullOrEmpty()) {
                        item.datetime = createdDateTime
                    }
                }
                item.isQuickProduct = pendingOrderItem.dishesStatus == DishesStatus.UrgentProduction
                // Delayed items are set to state 5 and get no wake-up time here. Other items take
                // one from the map by uid, else the split's dateTime, else an empty string.
                if (pendingOrderItem.dishesStatus == DishesStatus.DelayedProduction) {
                    item.state = 5
                } else {
                    item.restaurantKdsWakeUpTime = wakeUpTimeMap[item.uid] ?: split?.dateTime ?: ""
                }
                // isWakeUpDishesStatus holds only for DelayedProduction, so this only changes rows
                // just set to 5. When the row's uid or source is in the wake-up sets, the row
                // becomes 6, and the mapped time, or the current date string, goes to
                // markRestaurantKdsWakeUpTimeIfEmpty.
                if (isWakeUpDishesStatus(pendingOrderItem.dishesStatus)) {
                    val splitUid = if (split != null) split.splitUid else pendingOrderItem.uid
                    val sourceUid = if (split != null) split.sourceUid else pendingOrderItem.uid
                    if (splitUid in wakeUpUids || sourceUid in wakeUpSourceUids) {
                        item.state = 6
                        item.markRestaurantKdsWakeUpTimeIfEmpty(wakeUpTimeMap[splitUid] ?: DateUtils.getCurrentDateStr())
                    }
                }
                applyWeightMeta(item, qty, weightMetaMap) { pendingOrderItem.baseUnitName }
                return item
            }

            // Splits come from the stored status entry of this item. Without any, a single row
            // uses the item's status and qty.
            val existItem = maps.statusMap[pendingOrderItem.uid]?.extra
            val splits = existItem?.splits.orEmpty()
            if (splits.isEmpty()) {
                buildProductItem(null, pendingOrderItem.status, pendingOrderItem.qty).insertOrReplace()
                continue
            }
            // Sorted by dateTime, with null treated as the empty string and so first, then by
            // splitUid. Each row takes its split's own state and quantity.
            splits
                .sortedWith(
                    //按时间升序、再按uid升序
                    compareBy<KitchenProductSplitExt> { it.dateTime ?: "" }
                        .thenBy { it.splitUid }
                )
                .forEach { split ->
                    buildProductItem(split, split.v2_state, split.qty.toSafeDecimal()).insertOrReplace()
                }
        }
    }

    /**
     * Only DelayedProduction counts; null gives false.
     */
    fun isWakeUpDishesStatus(dishesStatus: DishesStatus?): Boolean {
        return dishesStatus == DishesStatus.DelayedProduction
    }

    /**
     * Per-order path for one takeout order. It writes the order row, the item rows, then removes
     * rows of items that left the order and rows of splits no longer present, all keyed through
     * maps.takeoutStatusMap.
     */
    @JvmStatic
    internal fun insertOrUpdateTakeoutOrder(
        takeoutOrder: ProductOrderAndItems,
        maps: KitchenOrderMappings
    ) {
        val (kitchenOrderMo, hasChanges) = syncTakeoutOrderEntity(takeoutOrder, maps.takeoutStatusMap)
        logTakeoutOrderChanges(takeoutOrder, kitchenOrderMo, hasChanges)

        upsertTakeoutItems(
            takeoutOrder = takeoutOrder,
            kitchenOrderMo = kitchenOrderMo,
            statusMap = maps.takeoutStatusMap,
            partFinishQtyMap = maps.takeoutPartFinishQtyMap,
            splitPartFinishQtyMap = maps.takeoutSplitPartFinishQtyMap
        )
        syncTakeoutRemovals(takeoutOrder, maps.takeoutStatusMap)
        syncTakeoutSplitRemovals(takeoutOrder, maps.takeoutStatusMap)
    }

    /**
     * Re-fills and writes the order row when it is new or hasTakeoutChanges reports a difference;
     * otherwise it returns the stored row unchanged. The !! is reached only when the stored row is
     * non-null, because isNew short-circuits.
     */
    private fun syncTakeoutOrderEntity(
        takeoutOrder: ProductOrderAndItems,
        statusMap: HashMap<Long, Item>
    ): Pair<KitchenOrderMo?, Boolean> {
        var kitchenOrderMo = takeoutOrder.uid.queryKitchenOrderByUid()
        val isNew = kitchenOrderMo == null || kitchenOrderMo.uid == 0L
        val hasChanges = isNew || hasTakeoutChanges(takeoutOrder, kitchenOrderMo!!, statusMap)

        if (hasChanges) {
            kitchenOrderMo = fillKitchenOrderByTakeoutOrder(takeoutOrder)
            kitchenOrderMo.insertOrReplaceUid()
        }

        return kitchenOrderMo to hasChanges
    }

    /**
     * Logs the incoming and stored order state; the change lines are written only when hasChanges
     * is true.
     */
    private fun logTakeoutOrderChanges(
        takeoutOrder: ProductOrderAndItems,
        kitchenOrderMo: KitchenOrderMo?,
        hasChanges: Boolean
    ) {
        SyncLog("外卖订单变化: ${takeoutOrder.id}).").logCommon()
        SyncLog(
            "外卖订单orderState: ${takeoutOrder.orderState}, payFlag: ${takeoutOrder.payFlag}, " +
            "reckonState: ${takeoutOrder.reckonState}, accountState: ${takeoutOrder.accountState}"
        ).logCommon()
        SyncLog("外卖订单state: ${kitchenOrderMo?.state}, payFlag: ${kitchenOrderMo?.payFlag}").logCommon()

        if (hasChanges) {
            SyncLog("改变外卖订单(${kitchenOrderMo?.uid}).").logCommon()
            SyncLog("插入或修改外卖订单(${kitchenOrderMo?.uid}).").logCommon()
            SyncLog("外卖订单倍数：${takeoutOrder.multiple}").logCommon()
        }
    }

    /**
     * Takeout counterpart of upsertKitchenItems: one row per item or per stored split, with the
     * order time from createDateTime and no wake-up or chase handling. Weighing flags are looked
     * up through takeoutProductUid.
     */
    private fun upsertTakeoutItems(
        takeoutOrder: ProductOrderAndItems,
        kitchenOrderMo: KitchenOrderMo?,
        statusMap: HashMap<Long, Item>,
        partFinishQtyMap: HashMap<Long, Int>,
        splitPartFinishQtyMap: HashMap<SplitPartFinishKey, Int>
    ) {
        // Formatted once; every row of the order gets the same time.
        val dateTime = DateUtils.date2Str(takeoutOrder.createDateTime)
        val weightMetaMap = buildWeightFlagsMap(
            orderItems = takeoutOrder.items,
            productLabel = "外卖"
        ) { item ->
            takeoutProductUid(item)
        }
        for (takeoutOrderItem in takeoutOrder.items) {
            fun buildProductItem(split: KitchenProductSplitExt?, state: Int, qty: BigDecimal): KitchenProductItem {
                val item = KitchenProductItem()
                item.uniqueUid = if (split != null) split.splitUid else takeoutOrderItem.id.toLong()
                item.orderUniqueUid = takeoutOrder.id.toLong()
                item.uid = if (split != null) split.splitUid else takeoutOrderItem.id.toLong()
                item.sortSourceUid = if (split != null) split.sourceUid else takeoutOrderItem.id.toLong()
                item.numberName = takeoutOrder.daySeq
                item.productUid = takeoutOrderItem.productUid.toLong()
                item.orderUid = takeoutOrder.id.toLong()
                item.tableUid = 0L
                item.name = takeoutOrderItem.productName
                item.price = takeoutOrderItem.productPrice
                item.qty = qty
                item.datetime = dateTime
                item.isDine = 0
                item.reservationTime = takeoutOrder.reservationTimeStr
                item.webOrderNo = takeoutOrder.webOrderNo
                item.orderSource = takeoutOrder.orderSource
                item.v2_state = state
                item.sdkProductAttributes = itemAttributesOf(takeoutOrderItem.attributes)
                // Unsplit rows read the per-item finished count by item id; split rows read it by
                // source and state.
                item.partFinishQty = if (split == null) {
                    clampFinishQty(partFinishQtyMap[takeoutOrderItem.id] ?: 0, qty)
                } else {
                    lookupPartFinishQty(splitPartFinishQtyMap, split.sourceUid, state, qty)
                }
                item.remarks = mergeRemarkLines(takeoutOrder.comment, takeoutOrderItem.comment)
                applyWeightMeta(item, qty, weightMetaMap) { takeoutOrderItem.unit }
                return item
            }

            // Without stored splits, the item is written as one row with its own state and
            // quantity.
            val existItem = statusMap[takeoutOrderItem.id.toLong()]?.extra
            val splits = existItem?.splits.orEmpty()
            if (splits.isEmpty()) {
                buildProductItem(null, takeoutOrderItem.state, takeoutOrderItem.qty).insertOrReplace()
                continue
            }
            splits
                .sortedWith(
                    //按时间升序、再按uid升序
                    compareBy<KitchenProductSplitExt> { it.dateTime ?: "" }
                        .thenBy { it.splitUid }
                )
                .forEach { split ->
                    buildProductItem(split, split.v2_state, split.qty.toSafeDecimal()).insertOrReplace()
                }
        }
    }

    /**
     * Applies the first matching flag. Measure products keep qty as measureQty without a warning;
     * weight-barcode products get measureQty 0 and a warning; other weighed products keep qty with
     * a warning. With no flags the row is left as is. The unit name is set for every weighed
     * product, barcode ones included.
     */
    private fun applyWeightMeta(
        item: KitchenProductItem,
        qty: BigDecimal,
        weightMetaMap: HashMap<Long, WeightFlags>,
        unitName: () -> String?
    ) {
        val weightMeta = weightMetaMap[item.productUid]
        if (weightMeta?.shouldUseMeasure == true) {
            item.measureQty = qty
            item.isMeasure = true
            item.isWarningStatus = false
        } else if (weightMeta?.isWeightBarcode == true) {
            item.measureQty = BigDecimal.ZERO
            item.isMeasure = false
            item.isWarningStatus = true
        } else if (weightMeta?.isWeightProduct == true) {
            item.measureQty = qty
            item.isMeasure = false
            item.isWarningStatus = true
        }
        if (weightMeta?.isWeightProduct == true) {
            item.productUnitName = unitName()
        }
    }

    /**
     * Deletes the rows whose uid equals a status key that is no longer an item id of the order.
     */
    private fun syncTakeoutRemovals(
        takeoutOrder: ProductOrderAndItems,
        statusMap: HashMap<Long, Item>
    ) {
        val orderItemsMap = takeoutOrder.items.associateBy { it.id }
        val keysToRemove = statusMap.keys.filter { it !in orderItemsMap }
        for (key in keysToRemove) {
            SyncLog("订单${takeoutOrder.id}删除了外卖款(${statusMap[key]?.productName},$key)").logCommon()
            kitchenProductItemDao
                .queryBuilder()
                .where(KitchenProductItemDao.Properties.Uid.eq(key))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities()
        }
    }

    /**
     * Only items with stored splits are checked; items without splits are left alone here.
     */
    private fun syncTakeoutSplitRemovals(
        takeoutOrder: ProductOrderAndItems,
        statusMap: HashMap<Long, Item>
    ) {
        for (orderItem in takeoutOrder.items) {
            val item = statusMap[orderItem.id.toLong()]?.extra ?: continue
            val splits = item.splits.orEmpty()
            if (splits.isEmpty()) {
                continue
            }

            val validSplitUids = splits.map { it.splitUid }.toSet()
            val splitItems = kitchenProductItemDao
                .queryBuilder()
                .where(
                    KitchenProductItemDao.Properties
                        .SortSourceUid
                        .eq(orderItem.id),
                    KitchenProductItemDao.Properties
                        .OrderUid
                        .eq(takeoutOrder.id.toLong())
                )
                .list()

            // Any row of this item (its sort source) whose uniqueUid is not a current split uid gets
            // deleted. That includes the earlier whole-item row, whose uniqueUid is the item id.
            splitItems.forEach { splitItem ->
                if (splitItem.uniqueUid !in validSplitUids) {
                    SyncLog("订单${takeoutOrder.id}删除了外卖款拆分项(${orderItem.productName},${splitItem.uniqueUid})").logCommon()
                    splitItem.delete()
                }
            }
        }
    }

    /**
     * Builds weighing flags keyed by item.productUid, while product rows are loaded by
     * getProductUid in chunks of 500 uids per IN query. Weight-barcode items always get barcode
     * and weight flags without measure. Other items are weighed when their product is, and use
     * measure only when SyncSettings.measureEnable and the product's usePluMeasure are both on. A
     * later item with the same productUid overwrites an earlier one.
     */
    private fun buildWeightFlagsMap(
        orderItems: List<Item>,
        productLabel: String,
        getProductUid: (Item) -> Long
    ): HashMap<Long, WeightFlags> {
        val productUidList = orderItems
            .map { getProductUid(it) }
            .filter { it > 0 }
            .distinct()

        val productMap = productUidList
            .chunked(500)
            .flatMap { chunk ->
                productDao
                    .queryBuilder()
                    .where(ProductDao.Properties.Uid.`in`(chunk))
                    .list()
            }
            .associateBy { it.uid }

        val weightMetaMap = HashMap<Long, WeightFlags>()
        orderItems.forEach { item ->
            val productUid = getProductUid(item)
            weightMetaMap[item.productUid.toLong()] = if (item.isWeightBarcodeProduct) {
                WeightFlags(
                    isWeightBarcode = true,
                    isWeightProduct = true,
                    shouldUseMeasure = false
                )
            } else {
                val product = productMap[productUid]
                val isWeight = product?.isWeighting == true
                val useMeasure = SyncSettings.measureEnable && product?.usePluMeasure == true
                WeightFlags(
                    isWeightBarcode = false,
                    isWeightProduct = isWeight,
                    shouldUseMeasure = isWeight && useMeasure
                )
            }
        }

        SyncLog(
            "同步库存产品MO(${productLabel}订单)数量 原始:${productUidList.size} 结果:${productMap.size}"
        ).logCommon()

        return weightMetaMap
    }

    /**
     * Weight-barcode items use weightProductUid when it is positive, else productUid; other items
     * use productUid.
     */
    private fun takeoutProductUid(item: Item): Long {
        return if (item.isWeightBarcodeProduct) {
            item.weightProductUid.takeIf { it > 0 } ?: item.productUid.toLong()
        } else {
            item.productUid.toLong()
        }
    }

    /**
     * Updates a self-service order by copying the filled fields onto the stored row and writing
     * it, then writing each item as one row with merged remarks. No splits, finished counts or
     * weighing flags are applied here.
     */
    @JvmStatic
    internal fun partInsertOrUpdateSelfFormOrder(pendingOrder: PendingOrder) {
        val kitchenOrderMo = pendingOrder.uid.queryKitchenOrderByUid()

        kitchenOrderMo.apply {
            syncSelfFormOrder(pendingOrder, this)
            insertOrReplace()
        }

        val dateTime = DateUtils.date2Str(pendingOrder.dateTime)

        for (pendingOrderItem in pendingOrder.items) {
            val kitchenProductItem = KitchenProductItem()
            kitchenProductItem.apply {
                uid = pendingOrderItem.uid
                orderUid = kitchenOrderMo.uid
                numberName = kitchenOrderMo.numberName
                uniqueUid = pendingOrderItem.uid
                orderUniqueUid = kitchenOrderMo.uid
                productUid = pendingOrderItem.productUid
                tableUid = kitchenOrderMo.tableUid
                name = pendingOrderItem.productName
                price = pendingOrderItem.sellPrice
                qty = pendingOrderItem.qty
                datetime = dateTime
                isDine = 1
                reservationTime = pendingOrder.reservationTime
                remarks = mergeRemarkLines(pendingOrder.remark, pendingOrderItem.remark)
                isSelfPickOrder = pendingOrder.isSelfPickUpOrder
                v2_state = pendingOrderItem.status
                sdkProductAttributes = sdkProductAttributesOf(pendingOrderItem.productAttributes)
            }.insertOrReplace()
        }
    }

    /**
     * Writes a new self-service order with isSelfPickUp set. Its items carry only the order
     * remark, without the item remark.
     */
    @JvmStatic
    internal fun insertSelfFormOrder(pendingOrder: PendingOrder) {
        SyncLog("自助点餐订单变化: ${pendingOrder.uid}).").logCommon()

        val kitchenOrderMo = pendingOrder.fillKitchenOrder().apply {
            isSelfPickUp = true
            insertOrReplace()
        }

        val dateTime = DateUtils.date2Str(pendingOrder.dateTime)

        for (pendingOrderItem in pendingOrder.items) {
            val kitchenProductItem = KitchenProductItem()
            kitchenProductItem.apply {
                uid = pendingOrderItem.uid
                orderUid = kitchenOrderMo.uid
                numberName = kitchenOrderMo.numberName
                uniqueUid = pendingOrderItem.uid
                orderUniqueUid = kitchenOrderMo.uid
                productUid = pendingOrderItem.productUid
                tableUid = kitchenOrderMo.tableUid
                name = pendingOrderItem.productName
                price = pendingOrderItem.sellPrice
                qty = pendingOrderItem.qty
                datetime = dateTime
                isDine = 1
                reservationTime = pendingOrder.reservationTime
                remarks = pendingOrder.remark
                isSelfPickOrder = pendingOrder.isSelfPickUpOrder
                v2_state = pendingOrderItem.status
                sdkProductAttributes = sdkProductAttributesOf(pendingOrderItem.productAttributes)
            }.insertOrReplace()
        }
    }

    /**
     * Writes a web order and its items. Items take the order row's datetime and a fixed
     * orderSource string, and deliveryType falls back to 0 when absent.
     */
    @JvmStatic
    internal fun insertWebOrder(pendingOrder: PendingOrder) {
        SyncLog("网络订单变化: ${pendingOrder.uid}).").logCommon()

        val kitchenOrderMo = pendingOrder.fillKitchenOrder().apply {
            insertOrReplace()
        }

        for (pendingOrderItem in pendingOrder.items) {
            val kitchenProductItem = KitchenProductItem()
            kitchenProductItem.apply {
                uid = pendingOrderItem.uid
                orderUid = kitchenOrderMo.uid
                numberName = kitchenOrderMo.numberName
                uniqueUid = pendingOrderItem.uid
                orderUniqueUid = kitchenOrderMo.uid
                productUid = pendingOrderItem.productUid
                tableUid = kitchenOrderMo.tableUid
                name = pendingOrderItem.productName
                price = pendingOrderItem.sellPrice
                qty = pendingOrderItem.qty
                datetime = kitchenOrderMo.datetime
                isDine = 1
                reservationTime = pendingOrder.reservationTime
                remarks = pendingOrder.remark
                extensionCode = pendingOrder.extensionCode
                deliveryType = pendingOrder.deliveryType?.apiValue ?: 0
                orderSource = "pos835"
                v2_state = pendingOrderItem.status
                sdkProductAttributes = sdkProductAttributesOf(pendingOrderItem.productAttributes)
            }.insertOrReplace()
        }
    }

    @JvmStatic
    internal fun insertOrUpdateOrders(pendingOrders: List<PendingOrder>) {
        // Intentionally empty.
    }

    /**
     * Finished counts for one order keyed by productUid and floored at 0. Rows without a
     * productUid are skipped, and a later row for the same product overwrites an earlier one.
     */
    private fun queryPartFinishQtyMap(orderUniqueUid: Long): HashMap<Long, Int> {
        val map = HashMap<Long, Int>()
        kitchenProductItemPartFinishDao
            .queryBuilder()
            .where(
                KitchenProductItemPartFinishDao.Properties.OrderUniqueUid.eq(orderUniqueUid),
                KitchenProductItemPartFinishDao.Properties.ProductUid.isNotNull
            )
            .list()
            .forEach { mo ->
                val productUid = mo.productUid ?: return@forEach
                map[productUid] = mo.qty.coerceAtLeast(0)
            }
        return map
    }

    /**
     * Finished counts of all orders keyed by source and state and floored at 0. Duplicate keys
     * overwrite rather than add, unlike the summed map of the full sync.
     */
    private fun querySplitPartFinishQtyMap(): HashMap<SplitPartFinishKey, Int> {
        val map = HashMap<SplitPartFinishKey, Int>()
        kitchenProductItemSplitPartFinishDao
            .loadAll()
            .forEach { mo ->
                val sourceUid = mo.sourceUid ?: return@forEach
                map[SplitPartFinishKey(sourceUid = sourceUid, state = mo.state)] = mo.qty.coerceAtLeast(0)
            }
        return map
    }

    /**
     * Pending-order version of the weighing flags, with the barcode uid choice written inline. The
     * same rules apply, and the result is keyed by item.productUid.
     */
    private fun buildWeightFlagsMap(
        orderItems: List<PendingOrderItem>,
        productLabel: String
    ): HashMap<Long, WeightFlags> {
        val productUidList = orderItems
            .map { item ->
                if (item.isWeightBarcodeProduct) {
                    item.weightProductUid.takeIf { it > 0L } ?: item.productUid.toLong()
                } else {
                    item.productUid.toLong()
                }
            }
            .filter { it > 0L }
            .distinct()

        val productMap = productUidList
            .chunked(500)
            .flatMap { chunk ->
                productDao.queryBuilder().where(ProductDao.Properties.Uid.`in`(chunk)).list()
            }
            .associateBy { it.uid }

        // The logged original count comes from this list, which is not filtered for positive uids,
        // so it can exceed the number of uids actually queried.
        val weightProductUid = orderItems.map { item ->
            if (item.isWeightBarcodeProduct) {
                item.weightProductUid.takeIf { it > 0L } ?: item.productUid.toLong()
            } else {
                item.productUid.toLong()
            }
        }.distinct()

        SyncLog("同步库存产品MO(${productLabel}订单)数量 原始:${weightProductUid.size} 结果:${productMap.size}").logCommon()

        val weightMetaMap = HashMap<Long, WeightFlags>()
        orderItems.forEach { item ->
            val productUid = if (item.isWeightBarcodeProduct) {
                item.weightProductUid.takeIf { it > 0L } ?: item.productUid.toLong()
            } else {
                item.productUid.toLong()
            }
            val meta = if (item.isWeightBarcodeProduct) {
                WeightFlags(
                    isWeightBarcode = true,
                    isWeightProduct = true,
                    shouldUseMeasure = false
                )
            } else {
                val product = productMap[productUid]
                val productIsWeight = product?.isWeighting == true
                val productUsePluMeasure = product?.usePluMeasure == true
                val measureSwitchOn = SyncSettings.measureEnable
                WeightFlags(
                    isWeightBarcode = false,
                    isWeightProduct = productIsWeight,
                    shouldUseMeasure = productIsWeight && measureSwitchOn && productUsePluMeasure
                )
            }
            weightMetaMap[item.productUid.toLong()] = meta
        }

        return weightMetaMap
    }

    /**
     * Copies only the name and value of each attribute; a null list gives null.
     */
    private fun sdkProductAttributesOf(
        attributes: List<SdkOuterPosProductAttribute>?
    ): List<KitchenProductAttribute>? =
        attributes?.map { attribute ->
            KitchenProductAttribute().also { productAttribute ->
                productAttribute.attributeName = attribute.name
                productAttribute.attributeValue = attribute.value
            }
        }

    /**
     * Same two-field copy for takeout item attributes.
     */
    private fun itemAttributesOf(
        attributes: List<Item.Attribute>?
    ): List<KitchenProductAttribute>? =
        attributes?.map { attribute ->
            KitchenProductAttribute().also { productAttribute ->
                productAttribute.attributeName = attribute.name
                productAttribute.attributeValue = attribute.value
            }
        }

    /**
     * Joins trimmed, non-blank, distinct comments with a newline: A and A give A, a blank and B
     * give B, and two blanks give an empty string rather than null.
     */
    private fun mergeRemarkLines(orderComment: String, itemComment: String): String {
        return listOf(orderComment.trim(), itemComment.trim())
            .filter { it.isNotEmpty() }
            .distinct()
            .joinToString("\n")
    }

    /**
     * Compares the stored row with one freshly filled from the pending order on table, number
     * name, remarks and datetime; a stored uid of 0 counts as new. On a change, the filled row is
     * written with the stored v2_state, so the process state carries over.
     */
    private fun syncOrderEntity(
        pendingOrder: PendingOrder,
        maps: KitchenOrderMappings
    ): Pair<KitchenOrderMo, Boolean> {
        val stored = pendingOrder.uid.queryKitchenOrderByUid()
        val filled = pendingOrder.fillKitchenOrder()
        val hasChanges = stored.uid == 0L || stored.tableUid != filled.tableUid ||
            stored.numberName != filled.numberName || stored.remarks != filled.remarks ||
            stored.datetime != filled.datetime
        // An unchanged order keeps its stored row (and process state).
        if (!hasChanges) return stored to false
        filled.v2_state = stored.v2_state
        filled.insertOrReplaceUid()
        return filled to true
    }

    private fun logOrderChanges(pendingOrder: PendingOrder, kitchenOrderMo: KitchenOrderMo, hasChanges: Boolean) {
        SyncLog("挂单变化: ${pendingOrder.uid}, 桌台: ${pendingOrder.tableUid}, 菜品数: ${pendingOrder.items.size}").logCommon()
        if (hasChanges) {
            SyncLog("插入或修改挂单(${kitchenOrderMo.uid}).").logCommon()
        }
    }

    private fun syncRemovals(pendingOrder: PendingOrder, maps: KitchenOrderMappings) {
        // Uids of the items currently in the order; any status key outside them is deleted below.
        val itemUids = pendingOrder.items.map { it.uid }.toSet()
        // Status entries whose item left the order: all rows with that uid are deleted.
        maps.statusMap.keys.filter { it !in itemUids }.forEach { key ->
            SyncLog("订单${pendingOrder.uid}删除了菜品(${maps.statusMap[key]?.productName},$key)").logCommon()
            kitchenProductItemDao
                .queryBuilder()
                .where(KitchenProductItemDao.Properties.Uid.eq(key))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities()
        }
    }

    /**
     * Detects a change in order state, payFlag, comment or the set of item ids. Quantity or name
     * changes of existing items are not checked here, though items are upserted regardless.
     */
    private fun hasTakeoutChanges(
        takeoutOrder: ProductOrderAndItems,
        kitchenOrderMo: KitchenOrderMo,
        statusMap: HashMap<Long, Item>
    ): Boolean = takeoutOrder.orderState != kitchenOrderMo.state || takeoutOrder.payFlag != kitchenOrderMo.payFlag ||
        takeoutOrder.comment != kitchenOrderMo.remarks || takeoutOrder.items.map { it.id }.toSet() != statusMap.keys

    /**
     * Builds a takeout order row with the takeout id as both uid and uniqueUid and no table;
     * v2_state is not set here.
     */
    private fun fillKitchenOrderByTakeoutOrder(takeoutOrder: ProductOrderAndItems): KitchenOrderMo {
        val kitchenOrder = KitchenOrderMo()
        kitchenOrder.uniqueUid = takeoutOrder.id
        kitchenOrder.uid = takeoutOrder.id
        kitchenOrder.numberName = takeoutOrder.daySeq
        kitchenOrder.tableUid = 0L
        kitchenOrder.orderType = "外卖"
        kitchenOrder.datetime = DateUtils.date2Str(takeoutOrder.createDateTime)
        kitchenOrder.isDine = 0
        kitchenOrder.orderId = takeoutOrder.id
        kitchenOrder.reservationTime = takeoutOrder.reservationTimeStr
        kitchenOrder.orderNo = takeoutOrder.orderNo
        kitchenOrder.webOrderNo = takeoutOrder.webOrderNo
        kitchenOrder.daySeq = takeoutOrder.daySeq
        kitchenOrder.orderSource = takeoutOrder.orderSource
        kitchenOrder.remarks = takeoutOrder.comment
        kitchenOrder.state = takeoutOrder.orderState
        kitchenOrder.payFlag = takeoutOrder.payFlag
        return kitchenOrder
    }

    /**
     * Copies the filled identity, table, number name, time, remarks and reservation time onto the
     * stored row. All other stored fields, such as v2_state, are kept.
     */
    private fun syncSelfFormOrder(pendingOrder: PendingOrder, kitchenOrderMo: KitchenOrderMo) {
        val filled = pendingOrder.fillKitchenOrder()
        kitchenOrderMo.uniqueUid = filled.uniqueUid
        kitchenOrderMo.uid = filled.uid
        kitchenOrderMo.tableUid = filled.tableUid
        kitchenOrderMo.numberName = filled.numberName
        kitchenOrderMo.datetime = filled.datetime
        kitchenOrderMo.remarks = filled.remarks
        kitchenOrderMo.reservationTime = filled.reservationTime
        kitchenOrderMo.isSelfPickUp = true
    }
}
