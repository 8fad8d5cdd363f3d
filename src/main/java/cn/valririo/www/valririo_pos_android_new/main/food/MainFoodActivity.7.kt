package cn.valririo.www.valririo_pos_android_new.main.food

import android.view.View
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import app.kds.kitchen.ChannelCodes
import app.kds2.AppFlags
import app.kds2.ListPopup
import app.MainHandler
import executor.TaskExecutor
import kitchen.KitchenOrderDao
import kitchen.KitchenItemManager as KitchenProductItemDao2
import kitchen.SyncRestaurantKdsProcessDao
import logging.Logger
import orderlist.OrderListAdapter
import dialog.KdsDialogController

class MainFoodActivity : BaseMainActivity() {
    private lateinit var binding: ActivityMainFoodV2Binding

    private lateinit var kdsHelper: KdsDialogController

    //处理是否结束面板显示
    private var finishPanelShown = false // 当前处于完成面板

    private var dataLoaded = false

    //数据相关
    private var allProducts = ArrayList<KitchenProductItem>()
    private var selectedProducts = arrayListOf<KitchenProductItem>()

    private lateinit var adapter: OrderListAdapter

    private var currentPage = 1
    private var currentProcessUid: Long = 0 // 当前选中的工序 UID
    private var processes: ArrayList<SyncRestaurantKdsProcess> = ArrayList()
    private var productProcessMap: Map<Long, Set<Long>> = HashMap()

    private lateinit var orderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>
    private var lastRefreshTime = 0L // 首次进入完成面板前选中的工序 UID
    private var isRefreshing = false

    private val confirmDeadlines: MutableMap<Long, Long> = mutableMapOf()

    /**
     * 收集指定工序下符合门店产品、桌台、渠道过滤的“桌台+产品”键
     */
    private fun collectStationKeys(
        processUid: Long,
        stationProductUids: Set<Long>,
        stationTableUids: Set<Long>,
        stationChannelCodes: Set<String>
    ): Set<String> {
        val slot = getProcessSlot(processUid, isFinish = false)
        // Any failure while reading display products is treated as no products, so this returns an
        // empty set instead of throwing.
        val products = runCatching { getDisplayProducts(processUid, slot, isFinish = false) }.getOrDefault(emptyList())
        if (products.isEmpty()) return emptySet()
        // Order sources are looked up only when the station restricts channels. Merged entries
        // supply the order uids in place of the item's own, and uids of 0 or less are skipped.
        val orderSourceMap = if (stationChannelCodes.isNotEmpty()) {
            val orderUids = HashSet<Long>()
            products.forEach { p ->
                val merged = runCatching { p.mergedList }.getOrNull()
                if (!merged.isNullOrEmpty()) {
                    merged.forEach { if (it.orderUniqueUid > 0) orderUids.add(it.orderUniqueUid) }
                } else if (p.orderUniqueUid > 0) {
                    orderUids.add(p.orderUniqueUid)
                }
            }
            KitchenOrderDao.getInstance().queryOrderSourcesByUids(orderUids)
        } else {
            emptyMap()
        }
        val out = HashSet<String>(products.size * 2)
        products.forEach { p ->
            if (stationProductUids.isNotEmpty() && !stationProductUids.contains(p.productUid)) return@forEach
            val merged = runCatching { p.mergedList }.getOrNull()
            // A merged item contributes one key per merged entry. Entries without a positive table
            // and product uid add nothing.
            if (!merged.isNullOrEmpty()) {
                merged.forEach { mp ->
                    if (mp.tableUid > 0 && mp.productUid > 0 &&
                        matchesStationFilter(mp.tableUid, mp.orderUniqueUid, mp.orderSource, stationTableUids, stationChannelCodes, orderSourceMap)
                    ) {
                        out.add(buildTableProductKey(mp.tableUid, mp.productUid))
                    }
                }
            } else {
                if (p.tableUid > 0 && p.productUid > 0 &&
                    matchesStationFilter(p.tableUid, p.orderUniqueUid, p.orderSource, stationTableUids, stationChannelCodes, orderSourceMap)
                ) {
                    out.add(buildTableProductKey(p.tableUid, p.productUid))
                }
            }
        }
        return out
    }

    /**
     * 筛出订单中当前环节可处理的产品：
     * - onlyFinishProcess=true 且不信任传入项时，只保留本工序已完成的项。
     * - 按工序产品映射过滤不属于本工序的产品。
     * - 按本机选中门店的桌台、渠道、产品过滤。
     */
    private fun filterOrderProducts(
        kitchenOrder: KitchenOrderMo,
        processUid: Long = currentProcessUid,
        onlyFinishProcess: Boolean = finishPanelShown,
        trustProvidedItems: Boolean = KdsRuntimeState.operateModel == "整单模式"
    ): ArrayList<KitchenProductItem> {
        val items = kitchenOrder.productItems ?: emptyList()
        if (items.isEmpty()) return arrayListOf()

        // Finish-panel filtering is skipped in whole-order mode, where the provided items are used
        // as they are.
        var pickedProducts: List<KitchenProductItem> = items
        // 只保留本工序已完成的项
        if (onlyFinishProcess && !trustProvidedItems) {
            pickedProducts = pickedProducts.filter { isItemFinishedInProcess(it, processUid) }
            if (pickedProducts.isEmpty()) return arrayListOf()
        }

        // 按当前工序的产品映射过滤不属于本工序的产品
        if (dataLoaded && processUid > 0) {
            pickedProducts =
                pickedProducts.filter { isProcessEnabled(it.productUid, processUid) }
        }

        // 门店过滤（只保留本机允许的桌台、渠道和产品）
        val currentStationUid = KdsSettings.getSelectedStationUid()
        if (currentStationUid > 0) {
            val allowedProductsUids = loadStationProductUids(currentStationUid)
            val allowedTableUids = loadStationTableUids(currentStationUid)
            val channelList = getStationChannelNames(currentStationUid)
            // Station filtering runs only if at least one list is non-empty. A table or channel
            // mismatch rejects the whole order, while the product list only trims items.
            if (allowedProductsUids.isNotEmpty() || allowedTableUids.isNotEmpty() || channelList.isNotEmpty()) {
                if (allowedTableUids.isNotEmpty()) {
                    val stationTableUid = kitchenOrder.tableUid
                    // With a table list set, orders without a positive table uid are always
                    // rejected.
                    if (stationTableUid <= 0 || !allowedTableUids.contains(stationTableUid)) return arrayListOf()
                }
                if (channelList.isNotEmpty() && !ChannelCodes.matchesChannel(kitchenOrder.orderSource, channelList)) {
                    return arrayListOf()
                }
                if (allowedProductsUids.isNotEmpty()) {
                    pickedProducts =
                        pickedProducts.filter { allowedProductsUids.contains(it.productUid) }
                }
            }
        }
        return ArrayList(pickedProducts)
    }

    /**
     * 按 uid 记录较新的时间字符串
     */
    private fun putLatestDateTime(dateTimeByUid: MutableMap<Long, String>, uid: Long, dateTime: String?) {
        if (uid <= 0) return
        val candidate = dateTime?.trim().orEmpty()
        if (candidate.isEmpty()) return
        val prev = dateTimeByUid[uid].orEmpty()
        // Lexicographic comparison matches time order only when every stored value uses the same
        // zero-padded, fixed-width layout. Blank values and uids of 0 or less are ignored, so an
        // existing entry is never cleared.
        if (candidate > prev) dateTimeByUid[uid] = candidate // 字符串比较即可
    }

    /**
     * 完成数量大于 0、开启状态且出单模式为 0 时，判断当前工序之后是否还有下一道工序
     */
    private fun canFinishProduct(item: KitchenProductItem, finishQty: Int): Boolean {
        if (finishQty <= 0) return false
        if (!KdsRuntimeState.openHostClient) return false
        // Zero or negative quantity, host client off, or a source mode other than 0 all give
        // false. Otherwise the result depends on a following process existing.
        return if (KdsSettings.getFoodOrderSourceMode() !=0 ) return false else findNextProcessForProduct(currentProcessUid, item.productUid) != null
    }

    /**
     * 汇总所有工序下符合门店过滤的“桌台+产品”键
     */
    private fun collectSelectedStationKeys(
        selectedStationUid: Long,
        stationProductUids: Set<Long>,
        stationTableUids: Set<Long>
    ): Set<String> {
        if (processes.isEmpty()) return emptySet()
        // Channel names are read once and shared by every process. Processes with a uid of 0 or
        // less are skipped.
        val stationChannelCodes = if (selectedStationUid > 0) getStationChannelNames(selectedStationUid) else emptySet()
        val out = HashSet<String>()
        processes.forEach { process ->
            val processUid = process.uid
            if (processUid <= 0) return@forEach
            out.addAll(collectStationKeys(processUid, stationProductUids, stationTableUids, stationChannelCodes))
        }
        return out
    }

    /**
     * 读取工序对应状态的产品：完成面板取状态不低于完成值的产品并排序，否则取等于备料值的产品
     */
    private fun loadProductItems(processUid: Long, finishedBoard: Boolean): List<KitchenProductItem> {
        // The finish board reads every item and keeps states at or above the finish slot. The
        // prepare board matches the slot exactly in the query.
        val items = if (finishedBoard) {
            val finishSlot = getProcessSlot(processUid, isFinish = true)
            KitchenProductItemDao2.getInstance()
                .queryItems(null, null)
                .filter { it.v2_state >= finishSlot }
                .let { sortProducts(it) }
        } else {
            val prepareSlot = getProcessSlot(processUid, isFinish = false)
            KitchenProductItemDao2.getInstance()
                .queryItems("v2_state=?", arrayOf(prepareSlot.toString()))
        }
        return items
    }

    private fun showFinishPanel(processUid: Long) {
        // Cancellation happens before any checks, so it also runs when the process is not found.
        cancelUnfinishedTasks(reason = "enterFinishPanel")

        if (processes.isEmpty()) loadProcessList()
        val process = processes.find { it.uid == processUid }
        if (process == null) {
            showToast("暂无工序")
            return
        }
        // Only the first entry into the finish panel saves the previous process uid; later
        // switches between processes keep that first value.
        if (lastRefreshTime <= 0) lastRefreshTime = currentProcessUid
        currentProcessUid = process.uid

        val dbg = processes.find { it.uid == currentProcessUid }?.name ?: ""
        Logger.getInstance().log("kdsV2 进入完成面板：process=${currentProcessUid}(${dbg}), operateModel=${KdsRuntimeState.operateModel}")

        finishPanelShown = true
        // currentPage holds the process's finish slot, not a page index.
        currentPage = getProcessSlot(currentProcessUid, isFinish = true)

        reportSessionStatus()

        // 隐藏备料面板，显示完成面板
        binding.prepareHeader.visibility = View.INVISIBLE
        binding.prepareActions.visibility = View.GONE
        binding.finishHeader.visibility = View.VISIBLE
        binding.prepareList.visibility = View.GONE
        binding.finishList.visibility = View.VISIBLE
        binding.prepareToolbar.visibility = View.GONE
        binding.prepareFilter.visibility = View.GONE

        // 多个工序时显示下拉箭头
        binding.processSwitch.visibility = View.VISIBLE
        binding.processSwitch.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.v2_ic_side_dish,
            0,
            if (processes.size > 1) R.drawable.v2_ic_down_arrow_white else 0,
            0
        )

        binding.categoryTab.visibility = View.GONE
        binding.bottomBar.visibility = View.GONE

        updateSearchViews()
        onSyncStopped()

        // The click is sent after the tab is set to GONE; performClick still runs its listener
        // whatever the visibility.
        binding.categoryTab.performClick()
    }

    /**
     * 返回判断产品的全局首道工序是否属于当前工序列表的过滤器
     */
    private fun buildProcessFilter(): (Long) -> Boolean {
        if (processes.isEmpty()) {
            loadProcessList()
        } else if (productProcessMap.isEmpty() && !dataLoaded) {
            loadProcessProductMap()
        }

        val selectedUids = processes.mapNotNull { p -> p.uid.takeIf { it > 0 } }.toSet()
        // With no positive selected uid, every product is rejected.
        if (selectedUids.isEmpty()) {
            return { false }
        }

        // The first process is looked up among all non-deleted processes, not only the selected
        // ones. The default is the lowest sortOrder, or null when none exist.
        val allProcesses = SyncRestaurantKdsProcessDao.searchDatas("isDeleted=?", arrayOf("0"))
            .filter { it.uid > 0 }
        val processByUid = allProcesses.associateBy { it.uid }
        val defaultProcessUid = allProcesses.minByOrNull { it.sortOrder }?.uid

        return { productUid ->
            val globalFirstUid = findGlobalFirstProcessUid(
                productUid,
                processByUid,
                defaultProcessUid
            )
            // A product passes only when its global first process is one of the selected
            // processes.
            globalFirstUid != null && globalFirstUid in selectedUids
        }
    }

    private fun getFinishedProcessLabel(process: SyncRestaurantKdsProcess?): String {
        val name = process?.name.orEmpty()
        // A null process yields the prefix alone.
        return "已$name"
    }

    private fun loadOrdersByUids(orderUids: Set<Long>): Map<Long, KitchenOrderMo> {
        if (orderUids.isEmpty()) return emptyMap()
        // The whole order table is read and filtered in memory. For a repeated uniqueUid,
        // associateBy keeps the last order.
        return KitchenOrderDao.getInstance()
            .searchDatas(null, null)
            .filter { orderUids.contains(it.uniqueUid) }
            .associateBy { it.uniqueUid }
    }

    private fun showProcessPicker2(anchorView: View) {
        if (processes.isEmpty()) loadProcessList()
        if (processes.isEmpty()) {
            showToast("暂无工序")
            return
        }
        // With a single process the popup is skipped and its finish panel opens directly.
        if (processes.size == 1) {
            showFinishPanel(processes[0].uid)
            return
        }

        val list = processes.map { p ->
            getFinishedProcessLabel(p)
        }

        ListPopup.create(
            hostActivity, list,
            { intent -> onProcessSelected(this, intent) },
            null
        ).show(anchorView)
    }

    companion object {
        /**
         * 显示初始化提示，经主线程处理器刷新，2 秒后再次刷新，并记录当前工序名称
         */
        private fun initKds(activity: MainFoodActivity) {
            activity.showLoading("初始化KDS,请稍后...")

            // The refresh is started from the executor but runs on the UI thread through the main
            // handler.
            TaskExecutor.getInstance().execute {
                (AppFlags.handler as MainHandler).runOnUi {
                    postRefreshToUi(activity)
                }
            }

            // A second refresh is requested 2000 ms later.
            activity.binding.rootLayout.postDelayed({ onRefreshRequested(activity) }, 2000L)

            // The name is logged right away, before either refresh has run.
            val processName = activity.processes.find { it.uid == activity.currentProcessUid }?.name ?: "未知工序"
            Logger.getInstance().log(activity.getString(R.string.log_current_process_name, processName))
        }
    }
}
