package cn.valririo.www.valririo_pos_android_new.main.food

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import app.dialog.VipStatusChecker
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import app.kds.kitchen.ChannelCodes
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import kitchen.KitchenOrderDao
import kitchen.KitchenItemManager as KitchenProductItemDao2
import kitchen.KitchenProductSplitDao
import kitchen.KdsStationTable as KitchenStationDao
import kitchen.StationItemTable
import kitchen.StationOrderTable
import java.math.BigDecimal
import controller.KdsDialogController
import report.ProcessReport
import logging.Logger

// Members used here that the rest of the class declares:
//   private fun filterByStation(stationProductUids: Set<Long>, stationTableUids: Set<Long>, stationChannelCodes: Set<String>)
//   private fun handleItemTap(currentItem: KitchenProductItem)
//   private fun printKitchenTicket(sourceItem: KitchenProductItem, printItems: List<KitchenProductItem>)
//   private fun filterOrders(view: View, searchKeyWord: String?)
//   private fun countFinishedQty(item: KitchenProductItem): Int
//   private fun getTotalQty(item: KitchenProductItem): BigDecimal
//   private fun moveStateQty(item: KitchenProductItem, moveQty: Int, currentState: Int, nextState: Int): Boolean
//   private fun splitByPrintQty(item: KitchenProductItem, printQty: Int): List<KitchenProductItem>
//   private fun canOperateItems(productItems: List<KitchenProductItem>): Boolean
//   private fun canFinishProduct(item: KitchenProductItem, finishQty: Int): Boolean
//   private fun getLanSyncRole2(): String
//   private fun showExitTip(status: VipStatusChecker.Status.Expired)
//   private fun findNextProcessForProduct(currentProcessUid: Long, productUid: Long): SyncRestaurantKdsProcess?
//   private fun removePendingTask(uniqueUid: Long)
//   private fun clearSearchInput()
//   private fun isLanSyncActive(): Boolean
//   private fun getSelectedProcessUids(): String
//   private fun getStationChannelNames(stationUid: Long): Set<String>
//   private fun operateWholeOrder(kitchenOrder: KitchenOrderMo, isPrint: Boolean)
//   private fun resolveStationName(): String
//   private fun syncOrderExtStates(orderUid: Long, updatedSourceUids: Collection<Long>)
//   private fun getProcessSlot(processUid: Long, isFinish: Boolean): Int
//   private fun dismissSecondTip()
//   private fun getSessionKey(): String
//   private fun getActiveProcessName(): String
//   public override fun onSyncStopped()
@SuppressLint("NotifyDataSetChanged")
@Suppress("UNCHECKED_CAST")
class MainFoodActivity : BaseMainActivity() {
    private lateinit var binding: ActivityMainFoodV2Binding
    private lateinit var mainHelper: MainHelper
    private var cachedStationUid2: Long = 0
    private var currentProcessUid: Long = 0
    private var pendingRefresh: Boolean = false
    private var pendingTask: Runnable? = null

    private var kdsHelper: KdsDialogController? = null
    private var showPartFinishEntry: Boolean = false

    private var allProducts: ArrayList<KitchenProductItem> = arrayListOf()
    private var cookingItems: ArrayList<KitchenProductItem> = arrayListOf()
    private var categoryProductItems: ArrayList<KitchenProductItem> = arrayListOf()
    private var storeOrders: ArrayList<KitchenOrderMo> = arrayListOf()
    private var takeOutOrders: ArrayList<KitchenOrderMo> = arrayListOf()
    private var allOrders: ArrayList<KitchenOrderMo> = arrayListOf()
    private var categoryUidList: ArrayList<Long> = arrayListOf()
    private var stationProductUids: Set<Long> = HashSet()  // 当前工作站支持的商品
    private var stationTableUids: Set<Long> = HashSet()  // 当前工作站支持的桌台UID
    private var cachedChannelNames: Set<String> = HashSet()
    private val confirmDeadlines = mutableMapOf<Long, Long>()
    private var lastRoleStr: String? = null
    private var currentStatus: VipStatusChecker.Status? = null
    private var filterStationUid: Long = 0

    private fun uploadProcessTransfer(
        fromProcessUid: Long,
        fromProcessName: String,
        toProcessUid: Long,
        toProcessName: String,
    ) {
        // Reports the settings and state as they are at call time.
        ProcessReport.uploadTransfer(
            sessionKey = getSessionKey(),
            fromProcessUid = fromProcessUid,
            fromProcessName = fromProcessName,
            toProcessUid = toProcessUid,
            toProcessName = toProcessName,
            foodOrderSourceMode = KdsSettings.getFoodOrderSourceMode(),
            operateModel = KdsRuntimeState.operateModel,
            dishDisplayMode = KdsRuntimeState.dishShowType,
            orderDisplayMode = KdsRuntimeState.orderShowType,
            lanSyncRole = getLanSyncRole2(),
            isSyncActive = isLanSyncActive(),
            selectedStationUid = KdsSettings.getSelectedStationUid(),
            selectedStationName = resolveStationName(),
            selectedProcessUids = getSelectedProcessUids(),
            isPartFinishPanelOpen = showPartFinishEntry,
        )
    }

    private fun onSearchViewClick(activity: MainFoodActivity, view: View) {
        activity.filterOrders(activity.binding.c, null)
    }

    private fun updateStatus(status: VipStatusChecker.Status) {
        currentStatus = status
        // Expired status dims binding.m but leaves it visible.
        binding.m.alpha = if (VipStatusChecker.isExpired(currentStatus)) 0.35f else 1f
        binding.l.visibility = if (VipStatusChecker.isVisible(currentStatus)) View.VISIBLE else View.GONE
        if (status is VipStatusChecker.Status.Expired) {
            showExitTip(status)
        } else {
            dismissSecondTip()
        }
    }

    /**
     * Appends without clearing, so callers must reset the lists first. With mode 1, an item
     * matching both order types lands in both lists. Other modes add nothing.
     */
    private fun classifyProducts(products: List<KitchenProductItem>) {
        when (KdsRuntimeState.dishShowType) {
            1 -> {  //显示店内和外卖商品信息
                for (item in products) {
                    if (item.isStoreOrderType()) {
                        allProducts.add(item)
                    }
                    if (item.isTakeOutOrderType()) {
                        cookingItems.add(item)
                    }
                }
            }

            2, 3 -> {   //单独显示分类（店内、外卖）
                categoryProductItems.addAll(products)
            }
        }
    }

    /**
     * Selected station uid 0 means no station filter. The cached sets are cleared once when
     * switching back to it.
     */
    private fun refreshStationFilter() {
        val selectedUid = KdsSettings.getSelectedStationUid()
        if (selectedUid == 0L) {
            if (cachedStationUid2 != 0L) {
                cachedStationUid2 = 0
                stationProductUids = HashSet()
                stationTableUids = HashSet()
                cachedChannelNames = HashSet()
            }
            return
        }

        // The cache is reused only if it holds something. An all-empty result is queried again on
        // every call.
        if (cachedStationUid2 == selectedUid &&
            (stationProductUids.isNotEmpty() || stationTableUids.isNotEmpty() || cachedChannelNames.isNotEmpty())
        ) {
            filterByStation(stationProductUids, stationTableUids, cachedChannelNames)
            return
        }

        val loadedProductUids = StationOrderTable.queryByWhere("stationUid=?", arrayOf(selectedUid.toString())).map { it.productUid }.toSet()
        val loadedStationTableUids = StationItemTable.queryByWhere("stationUid=?", arrayOf(selectedUid.toString())).map { it.tableUid }.toSet()
        val loadedChannelNames = getStationChannelNames(selectedUid)

        cachedStationUid2 = selectedUid
        stationProductUids = loadedProductUids
        stationTableUids = loadedStationTableUids
        cachedChannelNames = loadedChannelNames

        // A station with no products, tables or channels configured leaves the lists unfiltered.
        if (stationProductUids.isEmpty() && stationTableUids.isEmpty() && cachedChannelNames.isEmpty()) return
        filterByStation(stationProductUids, stationTableUids, cachedChannelNames)
    }

    private fun onPrintOrderClick(
        activity: MainFoodActivity,
        orderDetailItems: ArrayList<KitchenProductItem>,
        kitchenOrder: KitchenOrderMo,
        view: View
    ) {
        // The search input is cleared even when the order cannot be operated on.
        activity.clearSearchInput()
        if (!activity.canOperateItems(orderDetailItems)) {
            return
        }

        activity.operateWholeOrder(kitchenOrder, true)
    }

    private fun reportProcessStatus() {
        ProcessReport.reportStatus(
            sessionKey = getSessionKey(),
            foodOrderSourceMode = KdsSettings.getFoodOrderSourceMode(),
            operateModel = KdsRuntimeState.operateModel,
            dishDisplayMode = KdsRuntimeState.dishShowType,
            orderDisplayMode = KdsRuntimeState.orderShowType,
            lanSyncRole = getLanSyncRole2(),
            isSyncActive = isLanSyncActive(),
            selectedStationUid = KdsSettings.getSelectedStationUid(),
            selectedStationName = resolveStationName(),
            selectedProcessUids = getSelectedProcessUids(),
            currentProcessUid = currentProcessUid,
            activeProcessName = getActiveProcessName(),
            isPartFinishPanelOpen = showPartFinishEntry,
        )
    }

    private fun onDetailViewClick(activity: MainFoodActivity, view: View) {
        activity.filterOrders(activity.binding.D, null)
    }

    /**
     * Completes part of an item up to a cumulative finishQty, not an increment. Only the new
     * portion is printed. Example: finishQty 5 with 3 already finished prints 2; a finishQty at or
     * below the finished count does nothing.
     */
    private fun markPartFinish(item: KitchenProductItem, finishQty: Int) {
        if (finishQty < 0) return

        val finishedQty = countFinishedQty(item)
        val printQty = (finishQty - finishedQty).coerceAtLeast(0)

        if (printQty <= 0) {
            return
        }

        // Split before the transfer, because a successful transfer moves state and refreshes the
        // lists.
        val printItems = splitByPrintQty(item, printQty)
        // When a next process exists and the whole quantity can move there, the move replaces the
        // local partFinishQty record.
        if (canFinishProduct(item, finishQty) && transferPartFinish(item, finishQty)) {
            if (!item.isMergedMain) {
                item.partFinishQty = finishQty
            }
            printKitchenTicket(item, printItems)
            return
        }

        // Without a transfer, a merged main spreads finishQty over its sub-items in list order,
        // capped by each sub's qty. Example: finishQty 5 over subs of qty 3 and 4 gives 3 and 2.
        // The main itself keeps 0.
        if (item.isMergedMain) {
            item.partFinishQty = 0
            var remainFinishQty = finishQty
            item.mergedList?.forEach { originalItem ->
                val originalQty = originalItem.qty?.toInt()?.coerceAtLeast(0) ?: 0
                originalItem.partFinishQty = remainFinishQty.coerceAtMost(originalQty)
                KitchenProductItemDao2.getInstance().updateItemWithParent(originalItem)
                remainFinishQty -= originalItem.partFinishQty
            }
        } else {
            item.partFinishQty = finishQty
            KitchenProductItemDao2.getInstance().updateItemWithParent(item)
        }
        val totalQty = DecimalFormatUtil.formatDecimal(getTotalQty(item))
        Logger.instance.e("kdsV2 部分完成标记：order=${item.numberName}, product=${item.name}, finishQty=$finishQty, totalQty=$totalQty")
        // Called after the local write and before printing.
        onSyncStopped()
        printKitchenTicket(item, printItems)
    }

    /**
     * Appends without clearing. Modes other than 1 and 2 add nothing.
     */
    private fun classifyOrders(orders: List<KitchenOrderMo>) {
        when(KdsRuntimeState.orderShowType) {
            1 -> allOrders.addAll(orders)
            2 -> {
                storeOrders.addAll(orders.filter { it.isStoreOrderTypeV2() })
                takeOutOrders.addAll(orders.filter { it.isTakeOutOrderTypeV2() })
            }
        }
    }

    /** 按当前工作站的商品/桌台/渠道列表过滤商品
     *  渠道匹配支持合单：合单子项逐个按所属订单的渠道（查不到时取 orderSource）判断是否归属当前渠道
     */
    private fun filterStationProducts(
        products: List<KitchenProductItem>,
        stationProductUids: Set<Long>,
        stationTableUids: Set<Long>,
        stationChannelCodes: Set<String>
    ): ArrayList<KitchenProductItem> {
        // Order sources are looked up in one batch, and only when a channel filter is active.
        // Merged items contribute their sub-items' order uids instead of their own.
        val orderUidToSource = if (stationChannelCodes.isNotEmpty()) {
            val orderUidSet = HashSet<Long>()
            products.forEach { item ->
                val subs = try { item.mergedList } catch (e: Throwable) { null }
                if (!subs.isNullOrEmpty()) {
                    subs.forEach { sub -> if (sub.orderUniqueUid > 0) orderUidSet.add(sub.orderUniqueUid) }
                } else {
                    if (item.orderUniqueUid > 0) orderUidSet.add(item.orderUniqueUid)
                }
            }
            KitchenOrderDao.instance.findByUids(orderUidSet)
        } else emptyMap()

        // Falls back to the item's own orderSource when it has no order uid or its order was not
        // found.
        fun effectiveSource(it: KitchenProductItem): String? =
            if (it.orderUniqueUid > 0) orderUidToSource[it.orderUniqueUid] ?: it.orderSource
            else it.orderSource

        val result = ArrayList<KitchenProductItem>(products.size)
        for (item in products) {
            // An empty set means that criterion does not restrict anything.
            if (stationProductUids.isNotEmpty() && item.productUid !in stationProductUids) continue
            val subs = try { item.mergedList } catch (e: Throwable) { null }
            if (!subs.isNullOrEmpty()) {
                // Merged items are filtered per sub-item, each checked against its own table and
                // channel.
                val matched = subs.filter { sub ->
                    val tableOk = stationTableUids.isEmpty() || (sub.tableUid > 0 && sub.tableUid in stationTableUids)
                    tableOk && (stationChannelCodes.isEmpty() ||
                            ChannelCodes.matchesChannel(effectiveSource(sub), stationChannelCodes))
                }
                if (matched.isEmpty()) continue
                // A single surviving sub is shown alone. Two or more are rebuilt under a clone of
                // the first match, with qty summed over the matches only.
                if (matched.size == 1) {
                    result.add(matched[0])
                } else {
                    val newMain = matched[0].clone()
                    newMain.mergedList = ArrayList(matched)
                    newMain.isMergedMain = true
                    newMain.mergedItemAllQty = matched.fold(BigDecimal.ZERO) { acc, sub -> acc.add(sub.qty) }
                    result.add(newMain)
                }
            } else {
                // With a table filter active, items without a table (uid at or below zero) are
                // excluded.
                if (stationTableUids.isNotEmpty() &&
                    (item.tableUid <= 0 || item.tableUid !in stationTableUids)) continue
                if (stationChannelCodes.isNotEmpty() &&
                    !ChannelCodes.matchesChannel(effectiveSource(item), stationChannelCodes)) continue
                result.add(item)
            }
        }
        return result
    }

    private fun updateWakeUpTime(item: KitchenProductItem, oldV2State: Int, finalV2State: Int, processStartTime: String) {
        if (!KdsRuntimeState.openHostClient) return
        // Only on host clients, and only when the state actually changes to a non-negative even
        // value.
        if (finalV2State != oldV2State && finalV2State >= 0 && finalV2State % 2 == 0) {
            item.restaurantKdsWakeUpTime = processStartTime
        }
    }

    private fun onFilterViewClick(activity: MainFoodActivity, view: View) {
        activity.filterOrders(activity.binding.B, null)
    }

    private fun refreshStationName() {
        val selectedUid = KdsSettings.getSelectedStationUid()
        // The cached label is reused while the selected station is unchanged.
        if (selectedUid == filterStationUid && lastRoleStr != null) {
            binding.z.text = lastRoleStr
            return
        }
        // 0 shows all stations. A missing, deleted or blank-named station shows as not set.
        val stationName = if(selectedUid > 0) {
            val station = KitchenStationDao.queryByWhere(
                "uid=? AND isDeleted=?", arrayOf(selectedUid.toString(), "0")
            ).firstOrNull()?.name
            station?.ifBlank { "未设置" } ?: "未设置"
        } else "全部档口"
        filterStationUid = selectedUid
        lastRoleStr = stationName
        binding.z.text = lastRoleStr
    }

    private fun applyItemStyle(holder: ViewHolder, enableStyle: Boolean) {
        // Holders without the quantity layout are left unchanged.
        val layout = holder.getView<LinearLayout>(R.id.qty_ll) ?: return
        if (enableStyle) {
            layout.setBackgroundResource(R.drawable.v2_bg_black13_radius2)
            layout.setPadding(
                resources.getDimensionPixelOffset(R.dimen.dp_4),
                resources.getDimensionPixelOffset(R.dimen.dp_2),
                resources.getDimensionPixelOffset(R.dimen.dp_4),
                resources.getDimensionPixelOffset(R.dimen.dp_2)
            )
        } else {
            layout.background = null
            layout.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Moves finishQty units from the current process's waiting slot to the next process's waiting
     * slot. Returns false when there is no next process, a move fails, or the source quantity
     * cannot cover finishQty.
     */
    private fun transferPartFinish(item: KitchenProductItem, finishQty: Int): Boolean {
        val currentProcess = currentProcessUid
        val nextProcess = findNextProcessForProduct(currentProcess, item.productUid) ?: return false
        val fromSlot = getProcessSlot(currentProcess, false)
        val toSlot = getProcessSlot(nextProcess.uid, false)
        val changedOrderUids = linkedMapOf<Long, MutableSet<Long>>()
        val sourceItems = if (item.isMergedMain) item.mergedList ?: ArrayList() else listOf(item)
        // 按拆分前的源商品汇总可流转数量
        val remaining = linkedMapOf<Long, Pair<KitchenProductItem, Int>>()
        // Pieces split from the same source share one entry keyed by sourceUid. The first piece
        // seen carries the summed qty, and items with qty at or below zero are skipped.
        sourceItems.forEach { sourceItem ->
            val sourceQty = sourceItem.qty?.toInt()?.coerceAtLeast(0) ?: 0
            if (sourceQty <= 0) return@forEach
            val splitExt = KitchenProductSplitDao.findSplitExt(sourceItem.uid)
            val sourceUid = splitExt?.sourceUid ?: sourceItem.uid
            val old = remaining[sourceUid]
            remaining[sourceUid] = if (old == null) sourceItem to sourceQty else old.first to old.second + sourceQty
        }
        var requiredQty = finishQty
        // Takes from each source group in insertion order until finishQty is covered. Example:
        // finishQty 5 with groups of 3 and 4 moves 3, then 2.
        remaining.forEach { (sourceUid, waitingData) ->
            if (requiredQty <= 0) return@forEach
            val waitingItem = waitingData.first
            val stepQty = requiredQty.coerceAtMost(waitingData.second)
            if (!moveStateQty(waitingItem, stepQty, fromSlot, toSlot)) return false
            // Records which source uids changed per order, so each order's ext states are synced
            // once after all moves.
            changedOrderUids.getOrPut(waitingItem.orderUid) { linkedSetOf() }.add(sourceUid)
            requiredQty -= stepQty
        }
        // Reached when the groups together hold less than finishQty.
        if (requiredQty > 0) return false
        changedOrderUids.forEach { (orderUid, sourceUids) ->
            syncOrderExtStates(orderUid, sourceUids)
        }
        val totalQty = DecimalFormatUtil.formatDecimal(getTotalQty(item))
        Logger.instance.e("kdsV2 部分完成直接流转：order=${item.numberName}, product=${item.name}, finishQty=$finishQty, totalQty=$totalQty, nextProcess=${nextProcess.name}")
        mainHelper.refresh()
        return true
    }

    private fun onRemoveItemClick(activity: MainFoodActivity, item: KitchenProductItem, adapter: CommonRecyclerViewAdapter<*>?, view: View) {
        // The pending task for this item is cancelled before the tap is handled.
        activity.removePendingTask(item.uniqueUid)
        activity.handleItemTap(item)
        // The Long argument removes by value, not by index.
        activity.categoryUidList.remove(item.uniqueUid)
        adapter?.notifyDataSetChanged()
    }

    /**
     * The finished board also shows items that are past this process's finish slot. The waiting
     * board shows only items sitting exactly in its waiting slot.
     */
    private fun matchesProcessState(item: KitchenProductItem, processUid: Long, finishedBoard: Boolean): Boolean {
        if (finishedBoard) {
            val finishSlot = getProcessSlot(processUid, true)
            return item.v2_state >= finishSlot
        }
        val waitSlot = getProcessSlot(processUid, false)
        return item.v2_state == waitSlot
    }

}
