package cn.valririo.www.valririo_pos_android_new.main.food

import app.kds.KdsSettings
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcessProduct
import cn.valririo.www.hardware.printer.oject.KitchenPrintTask
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.main.DialogDishMargeList
import cn.valririo.www.util.DecimalFormatUtil
import kitchen.KitchenItemManager as KitchenProductItemDao2
import kitchen.SyncRestaurantKdsProcessDao
import kitchen.SyncRestaurantKdsProcessProductDao
import logging.Logger
import printer.PrinterConfig
import report.ProcessReport
import dialog.KdsDialogController

// This file is one excerpt of the MainFoodActivity class, the part that keeps the
// kitchen process lists, the per-product process map and the item completion flow.
// Members used here but declared in other excerpts:
//   private fun regroupPendingOrders(items: Collection<KitchenProductItem>, operateProcessUid: Long)
//   private fun splitRemainingItems(item: KitchenProductItem): List<KitchenProductItem>
//   private fun findNextProcessForProduct(currentProcessUid: Long, productUid: Long): SyncRestaurantKdsProcess?
//   private fun refreshAll()
//   private fun completeSplitProductWhole(currentItem: KitchenProductItem, operateProcessUid: Long, finalState: Int): Boolean
//   private fun cancelRefreshTask()
//   private fun getProcessSlot(processUid: Long, isFinish: Boolean): Int
//   private fun syncOrderFromDb(orderUid: Long)
//   private fun updateWakeUpTime(item: KitchenProductItem, oldV2State: Int, finalV2State: Int, processStartTime: String)
//   private fun getCurrentProcessName2(): String
//   private fun isSubMode(): Boolean
//   private class BatchState
//   private class ProcessComparator
class MainFoodActivity : BaseMainActivity() {

    private val items = ArrayList<KitchenProductItem>()

    private var kdsHelper: KdsDialogController? = null

    // 记录待完成条目的 uniqueUid
    private val categoryUidList = ArrayList<Long>()

    private val processes = ArrayList<SyncRestaurantKdsProcess>()
    private var currentProcessUid: Long = 0L
    private var productProcessMap: Map<Long, Set<Long>> = HashMap()
    private var dataLoaded = false

    private fun loadProcessList() {
        // 从数据库加载工序列表
        val list = SyncRestaurantKdsProcessDao.query("isDeleted=?", arrayOf("0"))
        val raw = KdsSettings.getSelectedProcessUids() // 从设置读取已选工序UID
        // 解析已选工序UID集合，用于过滤显示
        val selected = HashSet<Long>()
        if (raw.isNotEmpty()) {
            // The setting is a comma-separated list of UIDs. "3,x,5" yields {3, 5}, and the bad
            // token is logged and skipped.
            raw.split(",").forEach { token ->
                try {
                    selected.add(token.toLong())
                } catch (e: Exception) {
                    Logger.getInstance().warn("kdsV2 工序选择配置解析失败：value=$token, err=${e.message}")
                }
            }
        }

        processes.clear()
        // If the setting is empty or no token parses, every undeleted process is shown.
        if (selected.isNotEmpty()) {
            // 过滤保留已选择的工序
            processes.addAll(list.filter { selected.contains(it.uid) })
        } else {
            // 未配置则显示全部工序
            processes.addAll(list)
        }

        if (processes.size > 1) processes.sortWith(ProcessComparator())

        // An already chosen process is kept; only an unset value of 0 takes the first sorted
        // process.
        if (processes.isNotEmpty() && currentProcessUid == 0L) {
            // 初始化当前工序为第一个可用工序
            currentProcessUid = processes[0].uid
        }
        // 加载菜品与工序映射
        loadProcessProductMap()
    }

    private var mergeDialog: DialogDishMargeList? = null

    private fun refreshAdapters() {
        val dialog = mergeDialog ?: return
        if (!dialog.isShowing) return

        // 用对话框当前条目（或其合并条目）的 UID 匹配主列表
        val targetUids = (
            dialog.currentItem()?.mergedList?.takeIf { it.isNotEmpty() }
                ?: dialog.currentItem()?.let { listOf(it) }
                ?: emptyList()
            ).map { it.uniqueUid }.toHashSet()
        if (targetUids.isEmpty()) return // 无条目时不处理

        // A main-list entry matches by its own UID or by any of its merged children, so the dialog
        // can move to a regrouped entry.
        val newItem = items.find { item ->
            item.uniqueUid in targetUids ||
                item.mergedList?.any { it.uniqueUid in targetUids } == true
        }

        if (newItem == null) {
            // 确无匹配的主条目时才关闭
            dialog.dismiss()
            return
        }

        dialog.updateData(newItem)
    }

    private var pendingRunnable: Runnable? = null

    private val confirmDeadlines = LinkedHashMap<Long, Long>()
    private val batchStates = LinkedHashMap<Long, BatchState>()

    private var isRefreshing = false
    private var clientConnected = false

    private fun completeItem(currentItem: KitchenProductItem, useUniqueUid: Boolean, operateProcessUid: Long, finishState: Int, timeoutMinutes: Long) {
        confirmDeadlines.remove(currentItem.uniqueUid)
        batchStates.remove(currentItem.uniqueUid)
        // The refresh task is stopped only once no item is waiting on a confirm deadline.
        if (confirmDeadlines.isEmpty()) cancelRefreshTask()
        // Deadline and batch entries are cleared before this check, so an item that is not in the
        // pending list still loses them.
        if (useUniqueUid && !categoryUidList.contains(currentItem.uniqueUid)) return

        // Outside sub mode, completion only clears the deadline and batch entries above.
        if (isSubMode()) {
            categoryUidList.remove(currentItem.uniqueUid)

            // These values are read before the state writes below, so the report carries the wait
            // time and timeout as they were before completion.
            val currentDbState = currentItem.v2_state
            val currentWaitingMinutes = currentItem.waitMinute
            val isTimeout = currentItem.isTimeOutWarnV2InFood(timeoutMinutes)

            // Print items are taken before any state is rewritten.
            val printItems = splitRemainingItems(currentItem)
            var targetItems = KitchenProductItemDao2.getInstance().getItemsForQty(currentItem, finishState)
            // The default target is the finished slot of the operating process; a product with a
            // next process goes to that process's unfinished slot instead.
            var finalState = getProcessSlot(operateProcessUid, true)

            val nextProcess = findNextProcessForProduct(operateProcessUid, currentItem.productUid)
            if (nextProcess != null) {
                val runtimeNextState = getProcessSlot(nextProcess.uid, false)
                finalState = runtimeNextState
                Logger.getInstance().info("菜品 ${currentItem.name} 完成工序 ${processes.find { it.uid == operateProcessUid }?.name}，自动进入下一个工序 ${nextProcess.name}")
            }

            Logger.getInstance().info("kdsV2 单品流转写库：name=${currentItem.name}, productUid=${currentItem.productUid}, uniqueUid=${currentItem.uniqueUid}, writeCount=${targetItems.size}, finalState=$finalState, process=$operateProcessUid")
            val syncedWholeItem = completeSplitProductWhole(currentItem, operateProcessUid, finalState)
            // When the whole split product was completed in one step, the per-item writes, the
            // order resync and the refresh are all skipped.
            if (!syncedWholeItem) {
                val dtStr = DateUtils.getCurrentDateStr()
                targetItems.forEach { item ->
                    val oldState = item.v2_state
                    item.partFinishQty = 0
                    item.setCompleteV2State(finalState)
                    updateWakeUpTime(item, oldState, finalState, dtStr)
                    currentItem.setCompleteV2State(finalState)
                    updateWakeUpTime(currentItem, currentDbState, finalState, dtStr)
                    currentItem.partFinishQty = 0
                    KitchenProductItemDao2.getInstance().updateItemWithParent(item)
                }
            }

            // Only the items actually written are regrouped.
            val pendingItems = if (syncedWholeItem) listOf(currentItem) else targetItems
            regroupPendingOrders(pendingItems, operateProcessUid)

            // Report errors, including any Throwable, are swallowed, so a failed report never
            // undoes a completion already written.
            try {
                val opName = processes.find { it.uid == operateProcessUid }?.name ?: ""
                // Finish types 1, 2 and 3 map to report names; any other value sends an empty
                // string.
                val typeStr = when (KdsSettings.getDishFinishType()) {
                    1 -> "BATCH_ALL"
                    2 -> "INPUT_QTY"
                    3 -> "BY_ONE"
                    else -> ""
                }
                ProcessReport.reportProcessFinish(currentItem.orderUid, currentItem.productUid, currentItem.name, DecimalFormatUtil.formatNumber(currentItem.qty), currentItem.numberName, operateProcessUid, opName, finishState, finalState, currentItem.datetime, currentWaitingMinutes, isTimeout, currentItem.isQuickProduct, currentItem.isChaseProduct, currentItem.isDine, currentItem.orderSource, currentItem.isMergedMain, typeStr, nextProcess == null)
            } catch (e: Throwable) {
                // 上报失败忽略
            }

            if (!syncedWholeItem) {
                syncOrderFromDb(currentItem.orderUid)
                refreshAll()
            }

            // Takeout orders print only when takeout dish printing is enabled; other orders always
            // print if there is anything to print.
            if (KdsSettings.isTakeOutDishPrint() || !currentItem.isTakeOutOrderType) {
                if (printItems.isNotEmpty()) {
                    PrinterConfig.taskDispatcher.enqueue(KitchenPrintTask(printItems, getCurrentProcessName2()))
                }
            }
        }
    }

    private fun loadProcessProductMap() {
        val relations = SyncRestaurantKdsProcessProductDao.query(null, null)
        // The map counts as loaded only if at least one relation row exists.
        dataLoaded = relations.isNotEmpty()
        if (dataLoaded) {
            val tmp = HashMap<Long, HashSet<Long>>()
            relations.forEach { r ->
                val productUid = r.productUid
                val processUid = r.processUid
                // Rows (7,1), (7,2), (7,1) give 7 -> {1, 2}, because duplicate pairs collapse.
                if (!tmp.containsKey(productUid)) tmp[productUid] = HashSet()
                tmp[productUid]!!.add(processUid)
            }
            productProcessMap = tmp
        } else {
            // 无工序配置则使用空映射
            productProcessMap = HashMap()
        }
    }

}
