package cn.valririo.www.valririo_pos_android_new.main.food

import android.app.Dialog
import android.content.Intent
import android.view.View
import app.dialog.VipStatusChecker
import app.kds.KdsSettings
import app.kds.controller.KdsDialogController
import app.kds.kitchen.BytesCodec
import app.kds.kitchen.QtyStateCalculator
import app.kds2.AppFlags
import app.kds2.BasePopupDialog
import logging.Logger
import report.ProcessReport
import app.reminder.ReminderDispatcher
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.hostclient.communication.common.ActionItem
import cn.valririo.www.hostclient.objects.dtos.ChangeTableStatusAndPendingOrderSimpleDto
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.databinding.DialogKdsHostIpInputBinding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.util.ClickUtil
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.util.GsonUtils
import kitchen.KitchenItemManager as KitchenProductItemDao2
import kitchen.KitchenProductSplitDao

class MainFoodActivity : BaseMainActivity() {

    private lateinit var binding: ActivityMainFoodV2Binding
    private lateinit var mainHelper: MainHelper

    private var kdsHelper: KdsDialogController? = null

    private var clientConnected: Boolean = false
    private var isRefreshing: Boolean = false
    // 当前选择的工序 uid
    private var currentProcessUid: Long = 0L
    // 超过多久算超时
    private var timeOutWarnTime: Long = 0
    private var pendingRunnable: Runnable? = null
    private var scheduledRunnable: Runnable? = null
    // 退出提示对话框
    private var secondTipDialog: DialogOperateTip? = null

    // 工序列表
    private var processes: ArrayList<SyncRestaurantKdsProcess> = ArrayList()

    // 商品列表
    private var productItems: ArrayList<KitchenProductItem> = ArrayList()

    /**
     * Loads the process list on demand when it is empty. Processes with uid <= 0 are skipped. Two
     * processes that map to the same slot collapse into one entry of the set.
     */
    private fun collectProcessStates(): Set<Int> {
        if (processes.isEmpty()) {
            loadProcessList()
        }
        return processes.mapNotNull { proc ->
            proc.uid.takeIf { it > 0L }?.let { uid -> getProcessSlot(uid, false) }
        }.toSet()
    }

    /**
     * 按 Tab 过滤商品列表。
     */
    private fun filterItemsByTab(view: View?): List<KitchenProductItem> {
        // A null view or an unknown id returns productItems itself, not a filtered copy.
        return when (view?.id) {
            R.id.status_cui_ll -> productItems.filter { it.isQuickProduct }
            R.id.status_chao_ll -> productItems.filter { it.isTimeOutWarnV2InFood(timeOutWarnTime) }
            R.id.status_jia_ll -> productItems.filter { it.isChaseProduct }
            R.id.status_qi_ll -> productItems.filter { it.state == 6 }
            R.id.status_deng_ll -> productItems.filter { isItemFinished(it) }
            else -> productItems
        }
    }

    /** 单品整体撤回到当前工序 */
    private fun revertItem(currentItem: KitchenProductItem) {
        // Reverting writes to the database, so it only runs in main mode.
        if (!isMainMode()) {
            return
        }

        // Items whose state does not match the current process are rejected with a toast, and
        // nothing is written.
        if (!matchesCurrentState(currentItem)) {
            showCannotRevertToast(currentItem)
            return
        }

        // The source state is captured before the loop overwrites the rows, and it is reported as
        // sourceState.
        val revertState = currentItem.v2_state
        val revertItems = KitchenProductItemDao2.getInstance()
                .getItemsForQty(currentItem, revertState)

        // 撤回目标为当前工序
        val newState: Int = getProcessSlot(currentProcessUid, false)

        Logger.get().info(
                "kdsV2 单品撤回写库：name=${currentItem.name}, productUid=${currentItem.productUid}"
                        + ", uniqueUid=${currentItem.uniqueUid}, writeCount=${revertItems.size}"
                        + ", processState=$newState, process=$currentProcessUid"
        )

        // Every row returned for this qty is reset. partFinishQty becomes 0 and completeV2State
        // becomes the current process slot.
        for (currRevertItem in revertItems) {
            currRevertItem.partFinishQty = 0
            // 写入当前工序的完成状态
            currRevertItem.completeV2State = newState
            KitchenProductItemDao2.getInstance().updateItemWithParent(currRevertItem)
        }

        // 单品撤回上报
        try {
            // If the current process is no longer in the list, the report carries an empty name.
            val processName = processes.firstOrNull { it.uid == currentProcessUid }?.name ?: ""
            ProcessReport.reportProcess(
                    orderUid = currentItem.orderUid,
                    productUid = currentItem.productUid,
                    productName = currentItem.name,
                    qty = DecimalFormatUtil.formatQty(currentItem.qty),
                    unitName = currentItem.numberName,
                    processUid = currentProcessUid,
                    processName = processName,
                    sourceState = revertState,
                    targetState = newState,
                    itemDateTime = currentItem.datetime,
                    waitMinute = currentItem.waitMinute,
                    isDine = currentItem.isDine
            )
        } catch (ignored: Throwable) {
        }

        syncOrderFromDb(currentItem.orderUid)
        refreshAll()
        Logger.get().info(
                getString(R.string.log_dish_re_back, currentItem.name, DateUtils.getCurrentDateStr())
        )
    }

    /**
     * Only positive process uids are passed, in list order. The process list is loaded first if it
     * is empty.
     */
    private fun createStationUidFilter(stationProductUids: Set<Long>): (Long) -> Boolean {
        if (processes.isEmpty()) {
            loadProcessList()
        }
        val orderedProcessStates = processes.mapNotNull { it.uid.takeIf { uid -> uid > 0L } }

        return ProductMatchPredicate(stationProductUids, orderedProcessStates, this)
    }

    /** 取当前局域网同步角色 */
    private fun getLanSyncRole(): String {
        // Any failure reading the setting is treated as an empty role.
        return try {
            KdsSettings.getLanSyncRole()
        } catch (ignored: Throwable) {
            ""
        }
    }

    /**
     * 单品部分撤回写库
     */
    private fun revertItemPartial(currentItem: KitchenProductItem, reBackQty: Int) {
        if (!isMainMode()) {
            return
        }

        if (!matchesCurrentState(currentItem)) {
            showCannotRevertToast(currentItem)
            return
        }

        // The total qty is truncated to an Int and never goes negative. For example, 2.5 becomes
        // 2.
        val totalQty = getTotalQty(currentItem).toInt().coerceAtLeast(0)
        val processTargetState = getProcessSlot(currentProcessUid, false)
        val calcResult = QtyStateCalculator.calculateReback(
                totalQty, reBackQty, currentItem.v2_state, processTargetState
        )

        val ext = KitchenProductSplitDao.findExt(currentItem.uid)
        // The source uid is the split record's source when one exists. Otherwise it is
        // sortSourceUid if that is positive, and the item's own uid as a last resort.
        val sourceUid = ext?.sourceUid
                ?: currentItem.sortSourceUid.takeIf { it > 0L }
                ?: currentItem.uid
        val splitItems = KitchenProductSplitDao.findBySourceUid(sourceUid)
        val hasSplits = splitItems.isNotEmpty()

        // NONE writes nothing. FULL without splits becomes a whole-item revert. FULL with splits,
        // and every other mode, falls through to the partial path.
        when (calcResult.mode) {
            QtyStateCalculator.RebackMode.NONE -> return
            QtyStateCalculator.RebackMode.FULL -> if (!hasSplits) {
                revertItem(currentItem)
                return
            }
            else -> { }
        }

        // Existing splits move reBackQty between states. Without splits, the calculator rows are
        // saved as a state-to-qty map. The map keeps row order, and a repeated state keeps its
        // last qty.
        val success = if (hasSplits) {
            moveProductState(sourceUid, currentItem.v2_state, reBackQty, processTargetState)
        } else {
            val stateQtyMap = LinkedHashMap<Int, Int>()
            for (e in calcResult.rows) {
                stateQtyMap[e.state] = e.qty
            }
            saveSplitQuantities(sourceUid, stateQtyMap)
            true
        }

        // A failed move stops here, so nothing is synced or reported.
        if (!success) {
            return
        }

        syncOrderExtStates(currentItem.orderUid, listOf(sourceUid))

        Logger.get().info(
                "kdsV2 单品部分撤回写库：name=${currentItem.name}, productUid=${currentItem.productUid}"
                        + ", uniqueUid=${currentItem.uniqueUid}, reBackQty=$reBackQty, totalQty=$totalQty"
                        + ", state=${currentItem.v2_state} -> $processTargetState, process=$currentProcessUid"
        )

        // 单品部分撤回上报
        try {
            val processName = processes.firstOrNull { it.uid == currentProcessUid }?.name ?: ""
            ProcessReport.reportProcess(
                    orderUid = currentItem.orderUid,
                    productUid = currentItem.productUid,
                    productName = currentItem.name,
                    qty = reBackQty.toString(),
                    unitName = currentItem.numberName,
                    processUid = currentProcessUid,
                    processName = processName,
                    sourceState = currentItem.v2_state,
                    targetState = processTargetState,
                    itemDateTime = currentItem.datetime,
                    waitMinute = currentItem.waitMinute,
                    isDine = currentItem.isDine
            )
        } catch (ignored: Throwable) {
        }

        mainHelper.refreshMainData()
        refreshAll()
    }

    /**
     * 退出提示对话框，已在显示时不重复弹出。
     */
    private fun showExitTip(status: VipStatusChecker.Status.Expired) {
        // A null dialog counts as not showing, so the first call always creates one.
        if (secondTipDialog?.isShowing != true) {
            val tip = DialogOperateTip.create(this_)
            tip.show()
            tip.setShowCancelButton(false)
            tip.setTitleText(getString(R.string.exit_app))
            tip.setMessageText(VipStatusChecker.messageOf(this_, status))
            tip.setCallback(object : BasePopupDialog.DialogCallback {
                override fun onResult(data: Intent?) {
                    // The tip has no cancel button. Its result always leads to a process-list
                    // refresh.
                    refreshProcessList(this@MainFoodActivity)
                }
                override fun onCancel() {
                }
            })
            secondTipDialog = tip
        }
    }

    /** 构建提醒匹配上下文。 */
    private fun buildViewState(): ReminderDispatcher.MatchContext {
        // A station uid <= 0 means no station is selected. In that case the product and table sets
        // are empty.
        val selectedStationUid = KdsSettings.getSelectedStationUid()
        val stationProductUids = if (selectedStationUid > 0) loadStationProductUids(selectedStationUid) else emptySet()
        val stationTableUids = if (selectedStationUid > 0) loadStationTableUids(selectedStationUid) else emptySet()
        val stationTargetKeys = collectSelectedStationKeys(selectedStationUid, stationProductUids, stationTableUids)
        return ReminderDispatcher.MatchContext(
            stationProductUids = stationProductUids,
            stationTableUids = stationTableUids,
            processStates = collectProcessStates(),
            visibleTableProductKeys = stationTargetKeys,
            isProductMatched = createStationUidFilter(stationProductUids)
        )
    }

    /**
     * 软重启：停止任务并提示重启中，延迟 800ms 后重连。
     */
    private fun restartKds() {
        // Tasks are cancelled before the restart toast. Reconnecting waits 800 ms on the content
        // view's queue.
        cancelUnfinishedTasks("reStart")
        showToast(R.string.restart_ing)
        binding.contentView.postDelayed(
            { reconnect(this) },
            800
        )
    }

    private fun showHostIpDialog() {
        val dialog = Dialog(this, R.style.customerDialog)
        val dialogBinding = DialogKdsHostIpInputBinding.inflate(layoutInflater)
        val localIp = ClickUtil.getLocalIp().orEmpty()
        val currentHostIp = KdsSettings.getLanSyncHostIp().orEmpty().trim()

        dialog.setContentView(dialogBinding.root)
        // The hint shows the configured host IP, or the local IP when none is set.
        dialogBinding.hostIpEdit.hint = if (currentHostIp.isEmpty()) localIp else currentHostIp
        dialogBinding.cancelButton.setOnClickListener {
            dismissDialog(dialog, it)
        }
        dialogBinding.confirmButton.setOnClickListener {
            onHostIpConfirmed(dialogBinding, localIp, this, dialog, it)
        }
        dialog.show()
    }

    /** 收银清台时清除缓存中的对应单据 */
    private fun handleDeletePendingOrders(actionItem: ActionItem?) {
        if (actionItem == null) {
            return
        }
        // Only this action type is handled, and only when it comes from source type 1002 or 2007.
        // Everything else is ignored.
        if (actionItem.actionType != 6004) {
            return
        }

        val fromActionType = actionItem.fromActionType
        if (fromActionType != 1002 && fromActionType != 2007) {
            return
        }

        val actionData = actionItem.actionData
        if (actionData.isNullOrEmpty()) {
            return
        }
        try {
            val dto = GsonUtils.getGson().fromJson(actionData, ChangeTableStatusAndPendingOrderSimpleDto::class.java)
            // Non-positive uids are dropped. If none remain, the cache is left untouched.
            val deleteIds = dto?.deletePendingOrderUIds?.filter { it > 0 } ?: emptyList()
            if (deleteIds.isEmpty()) {
                return
            }
            BytesCodec.removePendingOrders(deleteIds)
            Logger.get().info("KDS缓存收银清台单据：${deleteIds.joinToString(",")}")
        } catch (e: Exception) {
            Logger.get().error("KDS解析收银清台单据失败：${e.message}")
        }
    }

    /** 取商品及其合并项中最晚的时间 */
    private fun getLatestDateTime(item: KitchenProductItem, dateTimeByUid: Map<Long, String>): String {
        // Missing uids map to empty strings. The latest time is chosen by string order, which
        // matches time order only when every datetime has the same fixed-width format. With no
        // merged items, the main item's time wins.
        val mainDateTime = dateTimeByUid[item.uid].orEmpty()
        val mergedDateTime = item.mergedList.orEmpty()
            .map { dateTimeByUid[it.uid].orEmpty() }
            .maxOrNull()
            .orEmpty()
        return maxOf(mainDateTime, mergedDateTime)
    }

    companion object {
        private fun onProcessSelected(
            activity: MainFoodActivity,
            intent: Intent?
        ) {
            // A missing extra gives -1. Any position outside the list returns without opening the
            // panel.
            val position = intent?.getIntExtra("position", -1) ?: -1
            val processUid = activity.processes.getOrNull(position)?.uid ?: return
            activity.showFinishPanel(processUid)
        }

        private fun postRefreshToUi(activity: MainFoodActivity) {
            // The reconnect handler touches views, so it is marshalled onto the UI thread.
            activity.runOnUiThread {
                onHostReconnected(activity)
            }
        }

        private fun onRefreshRequested(activity: MainFoodActivity) {
            activity.reloadData()
        }

        private fun onHostReconnected(activity: MainFoodActivity) {
            activity.setMainView()
            // All pending callbacks are cleared before the task timers are set again, so timers
            // from before the reconnect do not keep firing. A null handler skips the clear.
            AppFlags.handler?.removeCallbacksAndMessages(null)
            AppFlags.updateTaskTime(
                1011,
                AppFlags.refreshWaitTimeTaktTime.toInt()
            )
            AppFlags.updateTaskTime(
                10111,
                AppFlags.shortRollPollingTaskTime.toInt()
            )
            activity.reportHeartbeat()
            activity.mainHelper.refreshMainData()
        }
    }
}
