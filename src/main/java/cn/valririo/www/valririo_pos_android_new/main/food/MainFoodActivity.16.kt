package cn.valririo.www.valririo_pos_android_new.main.food

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import app.dialog.VipStatusChecker
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import app.kds.kitchen.KdsDialogController
import kitchen.KitchenItemManager
import kitchen.KitchenOrderDao
import kitchen.KitchenOrderMoExtDao
import kitchen.ProductDao as KitchenProductDao
import kitchen.KitchenProductSplitDao
import kitchen.SyncRestaurantKdsProcessDao
import logging.Logger
import report.ProcessReport
import runtime.AppRuntime
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class MainFoodActivity : BaseMainActivity() {
    private var timedTipDialog: DialogOperateTip? = null
    private var dismissRunnable: Runnable? = null
    private var operateTipDialog: DialogOperateTip? = null
    private var finishPanelShown = false
    private lateinit var binding: ActivityMainFoodV2Binding
    private var currentFilterText: String? = null
    private var cachedStationUid: Long = 0L
    private var mainOrderAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null
    private var cookingAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null
    private var dataLoaded = false
    private var finishedAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null
    private var currentProcessUid: Long = 0L
    private var timeOutWarnTime: Long = 0
    private var kdsHelper: KdsDialogController? = null
    private var filterByProductProcess = false
    private var unfinishedData = ArrayList<KitchenProductItem>()
    private var cookingData = ArrayList<KitchenProductItem>()
    private var finishedData = ArrayList<KitchenProductItem>()
    private var otherItems = ArrayList<KitchenProductItem>()
    private var processes = ArrayList<SyncRestaurantKdsProcess>()
    private var productProcessMap: Map<Long, Set<Long>> = HashMap()
    private val countdownEndMap: MutableMap<Long, Int> = LinkedHashMap()
    private val itemLockStates = HashMap<Long, ItemLockState>()
    private val delayHandler = Handler(Looper.getMainLooper())
    private var currentStatus: VipStatusChecker.Status? = null
    private var lastRoleStr = ""

    /**
     * Sets the order's stored state to the lowest state among its items. For each updated source
     * uid, the lowest split state replaces the item's own state. Example: an updated source has
     * split states 3 and 1, and an unrelated item has state 2, so the saved state is 1. Errors are
     * logged and never thrown.
     */
    private fun syncLocalConvertOrderExt(orderUid: Long, updatedSourceUids: Collection<Long>) {
        try {
            // Non-positive uids are dropped; if none remain, the stored state is left unchanged.
            val affectedSourceUids = updatedSourceUids.filter { it > 0L }.toSet()
            if (affectedSourceUids.isEmpty()) return

            // lowest split state of every updated source item
            val processStateMap = affectedSourceUids.mapNotNull { sourceUid ->
                val states = KitchenProductSplitDao.instance.findByUid(sourceUid)
                    .minOfOrNull { it.v2_state }
                    ?: return@mapNotNull null
                sourceUid to states
            }.toMap(HashMap(affectedSourceUids.size))

            val allItems = KitchenItemManager.getInstance().queryItems("orderUid=?", arrayOf(orderUid.toString()))
            var remainingMinState: Int? = null
            val matchedSourceUids = HashSet<Long>(affectedSourceUids.size)
            allItems.forEach { item ->
                val sourceUid = item.sortSourceUid.takeIf { it > 0L } ?: item.uid
                if (sourceUid in affectedSourceUids) {
                    // Several items can share one source; only the first one counts, so that
                    // source adds one state.
                    if (matchedSourceUids.add(sourceUid)) {
                        // A source with no split rows falls back to the state of its first
                        // matching item.
                        val processState = processStateMap[sourceUid] ?: item.v2_state
                        remainingMinState = remainingMinState?.coerceAtMost(processState) ?: processState
                    }
                } else {
                    remainingMinState = remainingMinState?.coerceAtMost(item.v2_state) ?: item.v2_state
                }
            }
            // A source with split rows but no item in this order still counts; sources already
            // counted above are skipped.
            affectedSourceUids.forEach { sourceUid ->
                if (!matchedSourceUids.add(sourceUid)) return@forEach
                val processState = processStateMap[sourceUid] ?: return@forEach
                remainingMinState = remainingMinState?.coerceAtMost(processState) ?: processState
            }

            val resolvedState = remainingMinState
            // With no items and no split states, the ext row is deleted rather than saved.
            if (resolvedState == null) {
                KitchenOrderMoExtDao.instance.delete(orderUid)
                return
            }
            KitchenOrderMoExtDao.instance.saveState(orderUid, resolvedState)
        } catch (e: Throwable) {
            Logger.getInstance().error(
                "kdsV2 LOCAL_CONVERT 同步 orderExt 状态失败：orderUid=$orderUid, sourceUids=$updatedSourceUids, err=${e.message}"
            )
        }
    }

    private fun dismissTimedTip() {
        // The pending auto-dismiss is removed first so it cannot fire against a cleared dialog.
        dismissRunnable?.let { delayHandler.removeCallbacks(it) }
        dismissRunnable = null
        if (timedTipDialog?.isShowing == true) {
            timedTipDialog?.dismiss()
        }
        timedTipDialog = null
    }

    /**
     * Looks in the shown processes first, then in non-deleted processes in the DB, then falls back
     * to processes[0]. Returns 0 when nothing is found and no process is shown. Example: sortOrder
     * 3 gives 4 while in progress and 5 when finished.
     */
    private fun resolveProcessState(processUid: Long, isFinish: Boolean): Int {
        val process = processes.firstOrNull { it.uid == processUid }
            ?: SyncRestaurantKdsProcessDao.instance.queryProcesses("isDeleted=?", arrayOf("0"))
                .firstOrNull { it.uid == processUid }
            // unknown process falls back to the first shown process
            ?: if (processes.isNotEmpty()) processes[0] else return 0
        // each process owns two states: in progress and finished
        return if (isFinish) (process.sortOrder - 1) * 2 + 1 else (process.sortOrder - 1) * 2
    }

    /**
     * Finished items are found by scanning every item, while unfinished ones come straight from
     * their state. Only the finished list is sorted, after any merge.
     */
    private fun loadProcessProducts(processUid: Long, processState: Int, isFinish: Boolean): ArrayList<KitchenProductItem> {
        var products: ArrayList<KitchenProductItem> = if (isFinish) {
            KitchenItemManager.getInstance().queryItems(null, null)
                .filterTo(ArrayList()) { isItemFinishedInProcess(it, processUid) }
        } else {
            KitchenItemManager.getInstance().getSortedByState(processState)
        }
        if (filterByProductProcess) {
            products = products.filterTo(ArrayList()) { isProcessEnabled(it.productUid, processUid) }
        }
        val process = findProcessByUid(processUid)
        var displayProducts = products
        // Merging runs after the product-process filter, so merged rows only hold items allowed in
        // this process.
        if (process != null && process.isMergeSameDish == 1) {
            displayProducts = KitchenItemManager.getInstance().getMergedItems(
                products,
                process.isMergeDifTaste == 1,
                process.isMergeEatInAndTakeAway == 1
            )
        }
        return if (isFinish) sortProducts(displayProducts) else displayProducts
    }

    private fun onMainOrderItemClick(view: View, holder: ViewHolder, position: Int) {
        // A click is ignored while the row's follow-up actions are visible.
        if (view.findViewById<View>(R.id.action_follow_up_ll).visibility == View.VISIBLE) return
        selectItem(unfinishedData.getOrNull(position))
        mainOrderAdapter?.notifyDataSetChanged()
    }

    /**
     * The ext row is deleted when the order has no items or the order row is gone. Otherwise the
     * order takes its items' lowest state.
     */
    private fun syncOrderStateFromDb(orderUid: Long) {
        try {
            val orderItems = KitchenItemManager.getInstance().queryItems("orderUid=?", arrayOf(orderUid.toString()))
            if (orderItems.isEmpty()) {
                KitchenOrderMoExtDao.instance.delete(orderUid)
                return
            }
            val order = KitchenOrderDao.getInstance().queryOrders("uid=?", arrayOf(orderUid.toString())).firstOrNull()
            if (order == null) {
                KitchenOrderMoExtDao.instance.delete(orderUid)
                return
            }
            order.productItems = orderItems
            syncOrderState(order)
        } catch (e: Throwable) {
            Logger.getInstance().error("kdsV2 按DB同步订单状态失败：orderUid=$orderUid, err=${e.message}")
        }
    }

    private fun dismissOperateTip() {
        operateTipDialog?.dismiss()
        operateTipDialog = null
    }

    private fun resolveFirstProcessUid(
        productUid: Long,
        processByUid: Map<Long, SyncRestaurantKdsProcess>,
        globalFirstProcessUid: Long?
    ): Long? {
        // Returns null for non-positive product uids. Otherwise it picks the mapped process with
        // the lowest sortOrder. It falls back to globalFirstProcessUid when the product has no
        // mapping or none of its processes are in processByUid.
        if (productUid <= 0L) return null
        return productProcessMap[productUid]
            ?.mapNotNull { processByUid[it] }
            ?.minByOrNull { it.sortOrder }
            ?.uid
            ?: globalFirstProcessUid
    }

    private fun reportSessionStatus() {
        ProcessReport.reportStatus(
            getSessionKey(),
            KdsSettings.getFoodOrderSourceMode(),
            KdsRuntimeState.operateModel,
            KdsRuntimeState.dishShowType,
            KdsRuntimeState.orderShowType,
            getLanSyncRole2(),
            isLanSyncActive(),
            KdsSettings.getSelectedStationUid(),
            resolveStationName(),
            getSelectedProcessUids(),
            currentProcessUid,
            getActiveProcessName()
        )
    }

    private fun onCookingItemClick(view: View, holder: ViewHolder, position: Int) {
        if (view.findViewById<View>(R.id.action_follow_up_ll).visibility == View.VISIBLE) return
        selectItem(cookingData.getOrNull(position))
        cookingAdapter?.notifyDataSetChanged()
    }

    private fun syncOrderState(kitchenOrder: KitchenOrderMo) {
        try {
            // A null or empty item list leaves the order state unchanged.
            val items = kitchenOrder.productItems ?: return
            if (items.isEmpty()) return
            var minState = items.first().v2_state
            for (item in items.drop(1)) {
                if (minState > item.v2_state) minState = item.v2_state
            }
            // Writes only on change, to avoid needless DB updates.
            if (kitchenOrder.v2_state != minState) {
                kitchenOrder.v2_state = minState
                KitchenOrderDao.getInstance().updateOrder(kitchenOrder, false)
            }
        } catch (e: Throwable) {
            Logger.getInstance().error("kdsV2 同步订单v2_state失败：order=${kitchenOrder.numberName}, err=${e.message}")
        }
    }

    private fun showExitTipIfExpired() {
        val status = currentStatus
        if (AppRuntime.isActive() && status is VipStatusChecker.Status.Expired) {
            showExitTip(status)
        }
    }

    private fun getProductCache(productUid: Long): ItemLockState {
        // Non-positive uids get a fresh state that is never cached. Other products are read from
        // the DAO once and then reused.
        if (productUid <= 0) return ItemLockState()
        return itemLockStates.getOrPut(productUid) {
            ItemLockState(KitchenProductDao.getInstance().getItemState(productUid))
        }
    }

    private fun logSyncSkipped(dataType: String, uid: Long, remoteState: Int, localState: Int, remoteTime: String, localTime: String) {
        Logger.getInstance().warn("kdsV2 主分机状态同步跳过：type=$dataType, uid=$uid, remoteState=$remoteState, localState=$localState, remoteTime=$remoteTime, localTime=$localTime")
    }

    private fun onFinishedItemClick(view: View, holder: ViewHolder, position: Int) {
        if (view.findViewById<View>(R.id.action_follow_up_ll).visibility == View.VISIBLE) return
        selectItem(finishedData.getOrNull(position))
        finishedAdapter?.notifyDataSetChanged()
    }

    private fun refreshTimeoutMinutes() {
        val process = processes.firstOrNull { it.uid == currentProcessUid }
        // Also falls back when currentProcessUid is not among the shown processes.
        val timeoutMin = (process?.defaultTimeoutMin ?: 0).toLong()
        // default to 20 minutes when the process has no timeout set
        timeOutWarnTime = if (timeoutMin > 0L) timeoutMin else 20L
    }

    /**
     * Created lazily and reused until reportSessionEnd clears it, so start, status and end reports
     * share one key.
     */
    private fun getSessionKey(): String {
        if (lastRoleStr.isEmpty()) {
            lastRoleStr = "kds_main:" + DecimalFormatUtil.getSerialNumber()
        }
        return lastRoleStr
    }

    private fun reportSessionEnd() {
        val sessionKey = lastRoleStr
        // With no session started there is nothing to end.
        if (sessionKey.isEmpty()) return
        // cachedStationUid holds the elapsedRealtime set in reportSessionStart. Example: 10_000 ms
        // at start and 75_500 ms now give 65 s. The value is clamped so it never goes below zero.
        val duration = if (cachedStationUid > 0L) {
            ((SystemClock.elapsedRealtime() - cachedStationUid) / 1000L).coerceAtLeast(0L)
        } else {
            0L
        }
        ProcessReport.endSession(
            sessionKey, duration,
            KdsSettings.getFoodOrderSourceMode(),
            KdsRuntimeState.operateModel,
            KdsRuntimeState.dishShowType,
            KdsRuntimeState.orderShowType,
            getLanSyncRole2(),
            isLanSyncActive(),
            KdsSettings.getSelectedStationUid(),
            resolveStationName(),
            getSelectedProcessUids(),
            currentProcessUid,
            getActiveProcessName(),
            finishPanelShown
        )
        // Clearing both values makes the next reportSessionStart open a new key and start time.
        lastRoleStr = ""
        cachedStationUid = 0L
    }

    private fun refreshOnTimeout(activity: MainFoodActivity) {
        if (activity.isExiting()) activity.showServiceCheck()
    }

    private fun updateStatusText() {
        (binding.h.getChildAt(0) as? TextView)?.let {
            // With exactly one process, the label names that process's finished state.
            it.text = if (processes.size == 1) {
                getFinishedProcessLabel(processes[0])
            } else {
                getString(R.string.status_finish_str)
            }
        }
    }

    private fun exitApplication() {
        finishAffinity()
        ManagerApp.exitApp()
    }

    private fun reportSessionStart() {
        // The start time is recorded before reporting, so reportSessionEnd can measure the
        // session's length.
        cachedStationUid = SystemClock.elapsedRealtime()
        ProcessReport.startSession(
            getSessionKey(),
            KdsSettings.getFoodOrderSourceMode(),
            KdsRuntimeState.operateModel,
            KdsRuntimeState.dishShowType,
            KdsRuntimeState.orderShowType,
            getLanSyncRole2(),
            isLanSyncActive(),
            KdsSettings.getSelectedStationUid(),
            resolveStationName(),
            getSelectedProcessUids(),
            currentProcessUid,
            getActiveProcessName(),
            finishPanelShown
        )
    }
}
