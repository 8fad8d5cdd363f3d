package cn.valririo.www.valririo_pos_android_new.main.food

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import app.kds.kitchen.ChannelCodes
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.util.ClickUtil
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import app.dialog.ProductFinishQtyDialog
import executor.TaskExecutor
import kitchen.KitchenProductItemDao
import kitchen.KitchenProductSplitDao
import kitchen.SyncRestaurantKdsProcessDao
import logging.Logger
import app.kds2.BasePopupDialog
import lansync.AppLog
import support.KdsDialogController

class MainFoodActivity : BaseMainActivity() {

    companion object {
        private const val tag = "kdsV2"

        /**
         * 后台线程统计各工序的条目数量，再回到 UI 线程按刷新序号应用结果。
         */
        private fun postRefreshTasks(activity: MainFoodActivity, mySeq: Int) {
            // The process uids are copied on the calling thread before the background task starts,
            // so later changes to processes do not affect this pass.
            val procUids = activity.processes.map { it.uid }
            TaskExecutor.get().execute {
                val newStates = HashMap<Long, Int>(procUids.size)
                for (uid in procUids) {
                    // A process whose count throws is left out of newStates rather than stopping
                    // the loop, so the other processes still get their counts.
                    try { newStates[uid] = activity.countProcessItems(uid) } catch (e: Throwable) {}
                }
                activity.runOnUiThread {
                    // mySeq is the sequence number taken when this refresh was scheduled. It is
                    // passed along so the result can be matched against refreshSeq on the UI
                    // thread.
                    applyTempStateMap(activity, mySeq, newStates)
                }
            }
        }
    }

    private lateinit var mainHelper: MainHelper
    private lateinit var binding: ActivityMainFoodV2Binding
    private var processes: ArrayList<SyncRestaurantKdsProcess> = arrayListOf()
    private var products: ArrayList<KitchenProductItem> = arrayListOf()
    private var takeOutOrders: ArrayList<KitchenOrderMo> = arrayListOf()
    private var allOrders: ArrayList<KitchenOrderMo> = arrayListOf()
    private var allOrders2: ArrayList<KitchenOrderMo> = arrayListOf()
    private var categoryUidList: ArrayList<Long> = arrayListOf()
    private var currentPage = 1
    private var currentProcessUid: Long = 0
    private var timeOutWarnTime = 0L
    private var statusText: String? = null
    private var isLoaded = false
    private var isRefreshing = false
    private var dialogController: KdsDialogController? = null
    private var searchKeyword = ""
    private val mainHandler = Handler(Looper.getMainLooper())
    // 按 uniqueUid 登记的延迟任务及其附带数据
    private val pendingTasks: MutableMap<Long, Runnable> = LinkedHashMap()
    private val pendingTaskTimes: MutableMap<Long, Long> = LinkedHashMap()
    private val pendingOperations: MutableMap<Long, PendingOperation> = LinkedHashMap()

    private var stationProductUids: Set<Long> = HashSet()

    private fun canOperateOrder(): Boolean {
        // Operating is allowed only in product or whole-order mode, outside the finish panel, when
        // product scanning is not required, and when processType is not 4.
        return (KdsRuntimeState.operateModel == "菜品模式" || KdsRuntimeState.operateModel == "整单模式") &&
            !finishPanelShown && !KdsSettings.isNeedScanCompleteProduct() && KdsRuntimeState.processType != 4
    }

    private fun leaveFinishPanel() {
        // 取消未完成的任务
        cancelUnfinishedTasks("exitFinishPanel")
        // 取出当前已完成工序名称（用于日志）
        val curFinishProcessName = processes.find { it.uid == currentProcessUid }?.name ?: ""
        Logger.debug().log("$tag 退出完成面板：process=$currentProcessUid($curFinishProcessName), operateModel=${KdsRuntimeState.operateModel}")
        // 退出完成面板
        finishPanelShown = false
        // 恢复进入完成面板前的工序
        if (lastRefreshTime > 0) {
            // lastRefreshTime is read here as a process uid, the process to restore on leaving the
            // finish panel. Zero means nothing was saved, so the current process is kept.
            currentProcessUid = lastRefreshTime
        }
        // Reset so a later exit from the finish panel cannot restore the same process again.
        lastRefreshTime = 0
        if (currentProcessUid > 0) {
            currentPage = getProcessSlot(currentProcessUid, false)
        }
        // 恢复页面显示
        binding.topLayout.visibility = View.VISIBLE
        binding.navLayout.visibility = View.VISIBLE

        binding.finishHeaderLayout.visibility = View.GONE
        binding.mainContentLayout.visibility = View.VISIBLE
        binding.finishContentLayout.visibility = View.GONE
        binding.leftActionLayout.visibility = View.VISIBLE
        binding.rightActionLayout.visibility = View.VISIBLE
        binding.finishActionBtn.visibility = View.GONE
        binding.processBtn.visibility = View.VISIBLE
        binding.processTabLayout.visibility = View.VISIBLE
        updateStatusText()
        updateSearchViews()
        onSyncStopped()
        // 切换可用工序列表
        binding.processBtn.performClick()

    }

    private var finishPanelShown = false
    private var orderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null
    private var mainOrderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null
    private var finishedOrderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null
    private var lastRefreshTime: Long = 0
    private var retryCount = 0
    private var pendingCallback: Runnable? = null
    private var refreshSeq = 0

    /** 菜品级数量完成弹窗。 */
    private fun showFinishQtyDialog(b: KitchenProductItem) {
        if (!checkKitchenReady() || !canSplitItem(b)) return
        if (ClickUtil.isFastClick()) return
        if (!canOperateItems(listOf(b))) return
        val dialog = ProductFinishQtyDialog.getInstance(activity, mainHelper)
        if (dialog == null) return
        // These values are captured when the dialog opens. The callback then acts on that process
        // and page even if the user switches before confirming.
        val currentProcessUid = this.currentProcessUid
        val currentPage = this.currentPage
        val timeOutWarnTime = this.timeOutWarnTime
        dialog.setItem(b)
        dialog.show()
        dialog.setCallback(object : BasePopupDialog.DialogCallback {
            override fun onResult(data: Intent?) {
                val decimal = DecimalFormatUtil.toDecimal(data?.getStringExtra("finishQty"))
                // The entered amount is added to the quantity already pending. For example, 2
                // pending plus 3 entered gives 5. toInt drops any fraction, so 2.7 counts as 2.
                val finishQty = getItemQtyPending(this@MainFoodActivity, b) + decimal.toInt()
                if (isQtyFinished(this@MainFoodActivity, b, finishQty)) {
                    finishProduct(this@MainFoodActivity, b, currentProcessUid, currentPage, timeOutWarnTime)
                } else {
                    updateItemFinishQty(this@MainFoodActivity, b, finishQty)
                }
                val mergeListDialog = getMergeListDialog(this@MainFoodActivity)
                if (mergeListDialog != null && mergeListDialog.isShowing) {
                    mergeListDialog.getAdapter()?.notifyDataSetChanged()
                }
                // A second merge-list refresh is posted to the main thread, so the list is redrawn
                // again after this callback has returned.
                getMainHandler(this@MainFoodActivity).post {
                    val mergeListDialog2 = getMergeListDialog(this@MainFoodActivity)
                    if (mergeListDialog2 != null && mergeListDialog2.isShowing) {
                        mergeListDialog2.getAdapter()?.notifyDataSetChanged()
                    }
                }
            }

            override fun onCancel() {}
        })
    }

    private fun cancelPendingTasks() {
        // Each runnable is removed from the handler before the maps are cleared. Otherwise the
        // dropped tasks would still run when their delay ends.
        for (runnable in pendingTasks.values) {
            mainHandler.removeCallbacks(runnable)
        }
        pendingTasks.clear()
        pendingTaskTimes.clear()
        pendingOperations.clear()
        cancelRefreshTask()
    }

    /** 菜品级回退数量弹窗，复用 ProductFinishQtyDialog。 */
    private fun showReBackQtyDialog(b: KitchenProductItem) {
        val total = getTotalQty(b)

        val dialog = ProductFinishQtyDialog.getInstance(activity, mainHelper)
        if (dialog == null) return
        dialog.setItem(b)
        dialog.setTitleResId(R.string.product_re_back_qty_title)
        dialog.setHintResId(R.string.product_re_back_qty_confirm)
        dialog.setIntegerErrorResId(R.string.product_re_back_qty_integer_only)
        dialog.setExceedErrorResId(R.string.product_re_back_qty_must_less_than_total)
        dialog.setResultKey("reBackQty")
        // The dialog opens with the item's full total already filled in.
        dialog.setPresetFinishQty(total)
        dialog.show()
        dialog.setCallback(object : BasePopupDialog.DialogCallback {
            override fun onResult(data: Intent?) {
                val decimal = DecimalFormatUtil.toDecimal(data?.getStringExtra("reBackQty"))
                // toInt truncates, so an entry of 0.5 becomes 0 and is ignored below.
                val backQty = decimal.toInt()
                // 0 或负数不回退
                if (backQty <= 0) return
                updateItemBackQty(this@MainFoodActivity, b, backQty)
            }

            override fun onCancel() {}
        })
    }

    private fun scheduleRefresh(delayMs: Long) {
        // 工序标签栏不可见时不刷新
        if (::binding.isInitialized && binding.processTabLayout.visibility != View.VISIBLE) {
            return
        }
        if (processes.isEmpty()) return
        // 取消尚未执行的刷新任务
        pendingCallback?.let { mainHandler.removeCallbacks(it) }
        // 递增刷新序号
        refreshSeq++
        val seq = refreshSeq
        val activity = this
        // 创建并调度单次任务
        val runnable = Runnable { postRefreshTasks(activity, seq) }
        pendingCallback = runnable
        mainHandler.postDelayed(runnable, delayMs)
    }

    private fun cancelPendingTask(uniqueUid: Long) {
        val runnable = pendingTasks.remove(uniqueUid)
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable)
        }
        pendingTaskTimes.remove(uniqueUid)
        pendingOperations.remove(uniqueUid)
        // The shared refresh task is cancelled only when no timed task is left.
        if (pendingTaskTimes.isEmpty()) {
            cancelRefreshTask()
        }
    }

    private fun showProcessFinishedTip(item: KitchenProductItem) {
        val process = findProcessByState(normalizeState(item.v2_state))
        val name = process?.name
        // When no process matches the item's state, the message falls back to a generic name for
        // later steps.
        showToast("该菜品已完成【" + (name ?: "后续工序") + "】，不能从【已" + getCurrentProcessName() + "】撤回")
    }

    private fun checkCustomProcessExists(): Boolean {
        // Only processes not marked deleted count. With none, the tip is shown and false is
        // returned.
        if (SyncRestaurantKdsProcessDao.query("isDeleted=?", arrayOf("0")).isEmpty()) {
            val tip = DialogOperateTip.newInstance(activity)
            tip.show()
            tip.setMessage("无自定义工序，请到云后台设置")
            tip.setCallback(object : BasePopupDialog.DialogCallback {
                override fun onResult(data: Intent?) {}

                override fun onCancel() {}
            })
            return false
        }
        return true
    }

    /** 汇总菜品及拆分记录的时间，按 uid 记录。 */
    private fun loadProductDateTimes(): Map<Long, String> {
        val map = HashMap<Long, String>()
        for (ext in KitchenProductItemDao.query(null, null)) {
            putLatestDateTime(map, ext.uid, ext.dateTime)
        }
        for (ext in KitchenProductSplitDao.query(null, null)) {
            // A split record's time is stored under both the split uid and its source uid, so a
            // lookup by either one finds it.
            putLatestDateTime(map, ext.splitUid, ext.dateTime)
            putLatestDateTime(map, ext.sourceUid, ext.dateTime)
        }
        return map
    }

    /** 按时间倒序排列菜品。 */
    private fun sortByDateDesc(products: List<KitchenProductItem>): ArrayList<KitchenProductItem> {
        val dateTimeByUid = loadProductDateTimes()
        val sorted = products.sortedWith { left, right ->
            getOrderDateText(this, right, dateTimeByUid).compareTo(getOrderDateText(this, left, dateTimeByUid))
        }
        return ArrayList(sorted)
    }

    private fun clearSearch() {
        if (KdsSettings.isV2ClearSearchAfterPick()) {
            // The keyword is cleared before the field, so whichever branch runs already sees an
            // empty keyword.
            searchKeyword = ""
            if (!TextUtils.isEmpty(binding.searchEt.text)) {
                binding.searchEt.setText("")
            } else {
                updateSearchViews()
            }
        }
        // Focus and the keyboard are dropped even when clearing the search is turned off.
        binding.searchEt.clearFocus()
        KeyboardUtil.hideKeyboard(binding.searchEt)
    }

    private fun isLanSyncActive(): Boolean {
        if (!KdsSettings.isOpenHostClientSetting()) {
            return false
        }
        var active = false
        try {
            // An unrecognised role name makes valueOf throw. That is logged, and LAN sync is then
            // treated as inactive.
            if (LanSyncRole.valueOf(KdsSettings.getLanSyncRole()) != LanSyncRole.NONE) {
                active = true
            }
        } catch (e: Exception) {
            AppLog.log("[APP] 检查主分机状态失败: " + e.message)
        }
        return active
    }

    private fun cancelUnfinishedTasks(reason: String) {
        // With nothing pending, this returns early without logging or redrawing the views.
        if (pendingTasks.isEmpty() && categoryUidList.isEmpty()) {
            return
        }
        try {
            Logger.debug().log("$tag 取消未完成(3s)任务：reason=$reason, pending=${pendingTasks.size}, pick=${categoryUidList.size}")
        } catch (e: Throwable) {}
        cancelPendingTasks()
        categoryUidList.clear()
        // Views are redrawn only while the activity is active. Failures are swallowed so the
        // cancellation itself always completes.
        if (isActive()) {
            try {
                refreshViewsByMode()
            } catch (e: Throwable) {}
        }
    }

    private fun matchesStation(
        tableUid: Long,
        orderUniqueUid: Long,
        orderSource: String?,
        stationTableUids: Set<Long>,
        stationChannelCodes: Set<String>,
        orderSourceMap: Map<Long, String>
    ): Boolean {
        // An empty station set means no filter. When tables are configured, an order with no table
        // (uid <= 0) never matches.
        if (stationTableUids.isNotEmpty() && (tableUid <= 0 || !stationTableUids.contains(tableUid))) {
            return false
        }
        if (stationChannelCodes.isNotEmpty()) {
            var source = orderSource
            // 优先使用订单记录中的来源
            if (orderUniqueUid > 0) {
                val mapped = orderSourceMap[orderUniqueUid]
                if (mapped != null) {
                    source = mapped
                }
            }
            if (!ChannelCodes.matches(source, stationChannelCodes)) {
                return false
            }
        }
        return true
    }

    /**
     * 统计指定工序在当前模式下的条目数量；设置了工位时按工位的菜品、桌台和渠道过滤。
     */
    private fun countProcessItems(processUid: Long): Int {
        val effectiveState = getProcessSlot(processUid, isMainMode())
        if (KdsRuntimeState.operateModel == "整单模式") {
            return buildKitchenOrders(processUid, finishPanelShown).size
        }
        // In any mode other than the two named ones, the count is always 0: pendingCount is 0 and
        // productCount is only filled in product mode.
        val isProductMode = KdsRuntimeState.operateModel == "菜品模式"
        val pendingCount = 0
        val productCount = if (isProductMode) getDisplayProducts(processUid, effectiveState, finishPanelShown).size else 0
        val stationUid = KdsSettings.getSelectedStationUid()
        // Station filtering applies only when the selected station has at least one product, table
        // or channel. Otherwise the unfiltered product count is returned.
        if (stationUid > 0) {
            val stationProducts = loadStationProductUids(stationUid)
            val stationTables = loadStationTableUids(stationUid)
            val stationChannels = getStationChannelNames(stationUid)
            if (stationProducts.isNotEmpty() || stationTables.isNotEmpty() || stationChannels.isNotEmpty()) {
                return if (KdsRuntimeState.operateModel == "菜品模式") {
                    filterStationProducts(
                        getDisplayProducts(processUid, effectiveState, finishPanelShown),
                        stationProducts,
                        stationTables,
                        stationChannels
                    ).size
                } else {
                    pendingCount
                }
            }
        }
        return productCount
    }

    /**
     * 判断产品是否匹配搜索关键字。空关键字匹配全部。
     * mergedList 也参与匹配：合单列表中任一子菜品匹配即命中。
     */
    private fun matchesKeyword(kp: KitchenProductItem, keyword: String): Boolean {
        if (keyword.isEmpty()) return true
        if (matchesProductKeyword(kp, keyword)) return true
        val children = kp.mergedList
        return children != null && children.any { child -> matchesProductKeyword(child, keyword) }
    }

}
