package cn.valririo.www.valririo_pos_android_new.main.food

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import vip.VipService
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import app.kds.kitchen.ChannelCodes
import lansync.KdsDialogController
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.service.TakeOutPollingService
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import kitchen.KitchenItemManager as KitchenProductItemDao2
import kitchen.KitchenProductSplitDao
import kitchen.KdsStationTable
import java.math.BigDecimal
import org.json.JSONObject
import config.CategoryConfig
import logging.Logger
import orderlist.OrderListAdapter
import lansync.AppLog

class MainFoodActivity : BaseMainActivity() {

    private var kdsHelper: KdsDialogController? = null
    private var adapter: OrderListAdapter? = null

    private var cachedStationUid: Long = 0L
    private var cachedStationUid2: Long = 0L
    private var cachedChannelNames: Set<String> = HashSet()
    private lateinit var mainHelper: MainHelper

    private var clearTask: Runnable? = null
    private var clearTask2: Runnable? = null
    private var periodicRefreshTask: Runnable? = null

    private var dataLoaded = false
    private var allProducts = java.util.ArrayList<KitchenProductItem>()
    private var productList = java.util.ArrayList<KitchenProductItem>()
    private var productProcessMap: Map<Long, Set<Long>> = java.util.HashMap()

    private var processAdapter: CommonRecyclerViewAdapter<SyncRestaurantKdsProcess>? = null
    private var refreshSeq = 0
    private val mainHandler = Handler(Looper.getMainLooper())
    private var cachedStationProductUids: Set<Long> = HashSet()
    private var cachedStationTableUids: Set<Long> = HashSet()
    private val delayHandler = Handler(android.os.Looper.getMainLooper())
    private val productStateMap: MutableMap<Long, Int> = HashMap()
    private var processes: ArrayList<SyncRestaurantKdsProcess> = ArrayList()

    private var isRefreshing = false
    private var connectFailed = false

    private fun startRefreshLoop() {
        // 已经在跑就别再开
        if (clearTask2 != null) return
        clearTask2 = object : Runnable {
            override fun run() {
                // 如果流程时间 map 都没了，就手动立即停止循环!!!
                if (getProcessTimeMap(this@MainFoodActivity).isEmpty()) {
                    clearTask = null
                    return
                }

                // Only dish mode redraws here; station and return modes are skipped.
                if (KdsRuntimeState.operateModel == "菜品模式"
                    && !isStationModeNow(this@MainFoodActivity) && !isReturnMode(this@MainFoodActivity)) {
                    when (KdsRuntimeState.dishShowType) {
                        1 -> {
                            refreshAdapter(this@MainFoodActivity, mainAdapter, unfinishedProducts,getProductQtyMap(this@MainFoodActivity))
                            refreshAdapter(this@MainFoodActivity, pendingAdapter, finishingProducts,getSecondPositionByUid(this@MainFoodActivity))
                        }
                        2 -> {
                            categoryAdapter?.notifyDataSetChanged()
                        }
                        3 -> {
                            refreshAdapter(this@MainFoodActivity,finishedAdapter,finishedProducts,getStateMap(this@MainFoodActivity))
                        }
                    }
                }

                if (getMergeListDialog(this@MainFoodActivity) != null && getMergeListDialog(this@MainFoodActivity)!!.isShowing) {
                    getMergeListDialog(this@MainFoodActivity)!!.adapter?.notifyDataSetChanged()
                }


                // ==== 重新调度本轮 ====
                getMainHandler(this@MainFoodActivity).postDelayed(this, 1000L)
            }
        }
        mainHandler.post(clearTask2!!)
    }


    /**
     * Drops cached station data and states so the next load rebuilds them from scratch.
     */
    private fun resetState() {
        processes.clear()
        cachedStationUid2 = 0L
        cachedStationProductUids = HashSet()
        cachedStationTableUids = HashSet()
        cachedChannelNames = HashSet()
        dataLoaded = false
        productProcessMap = java.util.HashMap()
        productStateMap.clear()
        resetPendingState()
    }

    private var lastPrintFlag: Boolean? = null
    private var operateTipDialog: DialogOperateTip? = null


    /**
     * Example: qty 2.7 truncates to 2, so partFinishQty 5 becomes 2 and -1 becomes 0; a null qty
     * forces 0.
     */
    private fun clampPartFinishQty(item: KitchenProductItem): Int {
        val totalQty = (item.qty ?: BigDecimal.ZERO).toInt().coerceAtLeast(0)
        return item.partFinishQty.coerceIn(0, totalQty)
    }

    /**
     * Outside host-client mode this always passes; inside it, the part-finish setting decides.
     */
    private fun checkKitchenReady(): Boolean {
        if (!KdsRuntimeState.openHostClient) {
            return true
        }
        return KdsSettings.isV2EnablePartFinish()
    }

    private var pendingRunnable: Runnable? = null

    private fun scheduleTip(delayMs: Long) {
        // At most one tip is pending; further calls are ignored until the posted runnable runs and
        // clears this field.
        if (pendingRunnable != null) {
            return
        }
        val activity = this
        val runnable = Runnable {
            showNetworkUnavailableTip(activity)
        }
        pendingRunnable = runnable
        delayHandler.postDelayed(runnable, delayMs)
    }

    private var searchingHost = false

    private fun restoreLanRole(role: LanSyncRole) {
        when (role) {
            LanSyncRole.HOST -> {
                AppLog.e("[APP] 检测到上次是主机，自动启动主机模式")
                connectFailed = true
                updateLanStatus()
                showLoading("正在启动主机模式...")
                kdsHelper?.startHost()
            }
            LanSyncRole.CLIENT -> {
                AppLog.e("[APP] 检测到上次是分机，自动连接主机")
                connectLanHost("正在连接主机，请稍候...")
            }
            // First run: nothing is started until the user picks a role.
            LanSyncRole.NONE -> {
                AppLog.e("[APP] 首次启动，等待用户手动设置主分机")
                connectFailed = false
            }
            else -> {
            }
        }
    }

    // 递归收集商品（含合并子项）按 productUid 归类的搜索名
    private fun collectSearchNames(product: KitchenProductItem?, searchNamesByProductUid: MutableMap<Long, MutableSet<String>>) {
        if (product == null) {
            return
        }
        if (product.productUid > 0L) {
            val names = searchNamesByProductUid.getOrPut(product.productUid) { LinkedHashSet() }
            product.name?.trim()?.takeIf { it.isNotEmpty() }?.let { names.add(it) }
        }
        product.mergedList?.forEach { collectSearchNames(it, searchNamesByProductUid) }
    }

    // 优先用已保存的工序选择，否则取全部工序 uid
    private fun getSelectedProcessUids(): String {
        // A saved selection wins over the loaded processes; otherwise the result looks like "3,7",
        // or "" when none are loaded.
        val savedSelectedProcessUids = KdsSettings.getSelectedProcessUids()
        if (savedSelectedProcessUids.isNotEmpty()) {
            return savedSelectedProcessUids
        }
        if (processes.isEmpty()) {
            return ""
        }
        return processes.joinToString(",") { it.uid.toString() }
    }

    private fun connectLanHost(searchLoadingText: String) {
        val hostIp = (KdsSettings.getLanSyncHostIp() ?: "").trim()
        // With a saved IP the host is connected directly; otherwise a search runs with the
        // caller's loading text.
        resetFlags()
        if (hostIp.isNotEmpty()) {
            AppLog.e("[APP] 检测到已保存主机IP，直接连接主机: $hostIp")
            isRefreshing = true
            updateLanStatus()
            showLoading("正在连接主机，请稍候...")
            kdsHelper?.connectHost(hostIp)
            return
        }
        AppLog.e("[APP] 未保存主机IP，自动搜索主机")
        searchingHost = true
        updateLanStatus()
        showLoading(searchLoadingText)
        kdsHelper?.searchHost()
    }

    // 数量完成已达整份时，按整份流转（合并主卡则处理未完成的子项）
    private fun completeAsWhole(item: KitchenProductItem, operateProcessUid: Long, operateProductMakeState: Int,
                                operateProcessTimeoutMin: Long) {
        Logger.getInstance().e("kdsV2 数量完成达到整份，改走整份流转：order=" + item.numberName + ", product=" + item.name
                + ", totalQty=" + DecimalFormatUtil.format(getTotalQty(item)) + ", process=" + operateProcessUid)
        // For a merged main card only children below the finish slot are completed; the main card
        // itself is not passed to completeItem.
        if (item.isMergedMain) {
            val finishState = getProcessSlot(operateProcessUid, true)
            val children = item.mergedList?.filter { it.v2_state < finishState } ?: emptyList()
            for (child in children) {
                completeItem(child, false, operateProcessUid, operateProductMakeState, operateProcessTimeoutMin)
            }
            return
        }
        completeItem(item, false, operateProcessUid, operateProductMakeState, operateProcessTimeoutMin)
    }

    /**
     * Priority: split record's sourceUid, then sortSourceUid, then the item's own uid.
     */
    private fun resolveSourceUid(item: KitchenProductItem): Long {
        val sourceUid = KitchenProductSplitDao.getBySplitUid(item.uid)?.sourceUid ?: 0L
        if (sourceUid > 0L) {
            return sourceUid
        }
        return if (item.sortSourceUid > 0L) item.sortSourceUid else item.uid
    }

    private fun isProcessFinished(item: KitchenProductItem, processUid: Long): Boolean {
        // A missing or disabled process never counts as finished.
        if (processUid <= 0L) {
            return false
        }
        if (!isProcessEnabled(item.productUid, processUid)) {
            return false
        }
        val finishState = getProcessSlot(processUid, true)
        return item.v2_state >= finishState
    }

    private fun startKitchenOrderReceiver() {
        // Mode 1 receives orders through OrderListAdapter; any other mode uses takeout polling.
        if (KdsSettings.getFoodOrderSourceMode() == 1) {
            adapter = OrderListAdapter.getInstance(context)
            adapter?.start()
            adapter?.setOnKitchenOrderListener(object : OrderListAdapter.KitchenOrderListener {
                override fun onKitchenOrder(kitchenOrderJsonStr: String?) {
                    if (kitchenOrderJsonStr.isNullOrEmpty()) {
                        return
                    }
                    // 主机收到厨房单后转发给分机
                    if (isStationReady(this@MainFoodActivity) && isRoleMatch(this@MainFoodActivity, LanSyncRole.HOST)) {
                        val json = JSONObject()
                        json.put("type", "pos_kitchen_forward")
                        json.put("kitchenOrderJson", kitchenOrderJsonStr)
                        getKitchenSettings(this@MainFoodActivity)?.broadcast(json)
                    }
                }
            })
        } else {
            TakeOutPollingService.start(this)
        }
    }

    // 拆分子卡整份完成时，改由 sourceUid 重建
    private fun tryCompleteSplitAsWhole(currentItem: KitchenProductItem, operateProcessUid: Long, finalState: Int): Boolean {
        if (!KdsRuntimeState.openHostClient) {
            return false
        }
        if (KdsSettings.getFoodOrderSourceMode() != 0) {
            return false
        }
        val ext = KitchenProductSplitDao.getBySplitUid(currentItem.uid) ?: return false
        // Fractional qty is truncated, so a qty below 1 moves nothing and returns false.
        val moveQty = (currentItem.qty ?: BigDecimal.ZERO).toInt().coerceAtLeast(0)
        if (moveQty <= 0) {
            return false
        }
        // The local item is changed only after the source state move succeeds.
        if (!moveProductState(ext.sourceUid, ext.v2_state, moveQty, finalState)) {
            return false
        }
        // The whole quantity has moved, so no partial count is left on this card.
        currentItem.partFinishQty = 0
        currentItem.setCompleteV2State(finalState)
        syncOrderExtStates(currentItem.orderUid, listOf(ext.sourceUid))
        Logger.getInstance().e("kdsV2 拆分子卡整份完成改走sourceUid重建：order=" + currentItem.numberName
                + ", product=" + currentItem.name + ", splitUid=" + currentItem.uid + ", sourceUid=" + ext.sourceUid
                + ", moveQty=" + moveQty + ", targetState=" + finalState + ", process=" + operateProcessUid)
        mainHelper.refresh()
        return true
    }

    private fun getStationChannelNames(stationUid: Long): Set<String> {
        // The cache is used only for the same station with a non-empty set, so an empty result is
        // queried again each time.
        if (cachedStationUid2 == stationUid && cachedChannelNames.isNotEmpty()) {
            return cachedChannelNames
        }
        val stations = KdsStationTable.query("uid=? AND isDeleted=0", arrayOf(stationUid.toString()))
        if (stations.isNotEmpty()) {
            // Only the first non-deleted station row is read.
            val channelCode = stations[0].channelCode
            return ChannelCodes.parseChannelNames(channelCode)
        }
        return emptySet()
    }

    // 有拆分记录时看全部拆分是否完成，否则看源商品（查不到则用当前商品）
    private fun isAllSplitsFinished(sourceUid: Long, item: KitchenProductItem, operateProcessUid: Long): Boolean {
        val finishState = getProcessSlot(operateProcessUid, true)
        val splitExts = KitchenProductSplitDao.listBySourceUid(sourceUid)
        if (splitExts.isNotEmpty()) {
            return splitExts.all { it.v2_state >= finishState }
        }
        val sourceItem = KitchenProductItemDao2.getInstance()
            .queryItems("uid=?", arrayOf(sourceUid.toString())).firstOrNull()
        return (sourceItem?.v2_state ?: item.v2_state) >= finishState
    }

    private fun startPeriodicRefresh() {
        // With the config disabled the loop never starts.
        if (! CategoryConfig.isEnabled()){
            return
        }

        if (periodicRefreshTask != null) return  // 已经启动就不重复开
        periodicRefreshTask = object : Runnable {
            override fun run() {
                onStateChanged(this@MainFoodActivity, VipService.instance.getStatus())
                // 下次执行
                getUiHandler(this@MainFoodActivity).postDelayed(this, getSourceUid2(this@MainFoodActivity))
            }
        }
        // 立即执行一次
        periodicRefreshTask!!.run()
    }

    companion object {

        private fun applyTempStateMap(activity: MainFoodActivity, seq: Int, temp: Map<Long, Int>) {
            if (!activity.isActive()) return
            // A refresh started after this one bumps refreshSeq, so results from an older, slower
            // pass are dropped instead of overwriting newer states.
            if (seq != activity.refreshSeq) return  // 已被新刷新取代
            // The whole map is replaced, so products missing from temp lose their previous state.
            activity.productStateMap.clear()
            activity.productStateMap.putAll(temp)
            activity.processAdapter?.notifyDataSetChanged()
        }

        private fun showNetworkUnavailableTip(activity: MainFoodActivity) {
            // Cleared first so a later scheduleTip can post again, even when this call returns
            // early below.
            activity.pendingRunnable = null
            // true suppresses the tip; null still lets it show, but onTipDismissed only re-arms it
            // when the flag is exactly false.
            if (activity.lastPrintFlag == true) {
                return
            }
            if (activity.isFinishing) {
                return
            }
            // Keeps repeated triggers from stacking a second dialog.
            if (activity.operateTipDialog?.isShowing == true) {
                return
            }
            val dialog = DialogOperateTip.newInstance(activity.context)
            dialog.setOnDismissListener {
                onTipDismissed(activity, it)
            }
            dialog.show()
            dialog.setTipText(activity.getString(R.string.kds_internet_unavailable_tip))
            activity.operateTipDialog = dialog
        }

        private fun onTipDismissed(activity: MainFoodActivity, di: DialogInterface) {
            activity.operateTipDialog = null
            // While the flag stays false, dismissing the tip brings it back after 1.5 s.
            if (activity.lastPrintFlag == false && !activity.isFinishing) {
                activity.scheduleTip(1500L)
            }
        }
    }

}
