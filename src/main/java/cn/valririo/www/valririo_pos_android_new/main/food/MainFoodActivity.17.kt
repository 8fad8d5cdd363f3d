package cn.valririo.www.valririo_pos_android_new.main.food

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse
import cn.valririo.www.mo.kds.DishCategoryIndex
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.util.ClickUtil
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import app.kds.KdsRuntimeState
import kitchen.KitchenItemManager as KitchenProductItemDao2
import logging.Logger
import report.ProcessReport
import dialog.KdsDialogController

class MainFoodActivity : BaseMainActivity() {
    private lateinit var mainHelper: MainHelper

    private var mainOrderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null
    private var orderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null
    private var finishedOrderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null

    private lateinit var binding: ActivityMainFoodV2Binding

    private var pendingItemUid: Long? = null

    private var cachedStationUid: Long = 0

    private var mainProductAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null

    private var allDishView: View? = null

    private var cookingAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null

    private var finishedAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null

    private var categoryAdapter: CommonRecyclerViewAdapter<DishCategoryIndex>? = null

    // 当前工序 UID
    private var currentProcessUid: Long = 0L

    private var timeOutWarnTime: Long = 0L

    private lateinit var kdsHelper: KdsDialogController

    private val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        filterInput(source, start, end, dest, dstart, dend)
    }

    private var allProducts: ArrayList<KitchenProductItem> = ArrayList()
    private var cookingItems: ArrayList<KitchenProductItem> = ArrayList()
    private var categoryProductItems: ArrayList<KitchenProductItem> = ArrayList()
    private var storeOrders: ArrayList<KitchenOrderMo> = ArrayList()
    private var takeOutOrders: ArrayList<KitchenOrderMo> = ArrayList()
    private var allOrders: ArrayList<KitchenOrderMo> = ArrayList()
    private var processes: ArrayList<SyncRestaurantKdsProcess> = ArrayList()

    private var stationProductUids: MutableSet<Long> = HashSet()
    private var cachedChannelNames: MutableSet<String> = HashSet()

    // 搜索关键字
    private var searchKeyword: String = ""

    private fun bindClickListeners() {
        // Every edit to the search field passes through filterInput before it is applied.
        binding.searchEt.filters = arrayOf(inputFilter)

        binding.allDishTv.setOnClickListener { view -> onSearchViewClick(view) }

        binding.detailTv.setOnClickListener { view -> onDetailViewClick(view) }

        binding.filterTv.setOnClickListener { view -> onFilterViewClick(view) }

        binding.orderTabTv.setOnClickListener { view -> onOrderTabClick(view) }

        binding.dishTabTv.setOnClickListener { view -> onDishTabClick(view) }

        binding.filterIv.setOnClickListener { view -> onFilterClick(view) }

        binding.searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // With no dish tab view stored yet, the all-dish tab is used as the target.
                val view = allDishView ?: binding.allDishTv
                dispatchUpdateTabView(view, s.toString())
            }
        })

        binding.clearInputIv.setOnClickListener { view -> onClearInputClick(view) }

        binding.moreIv.setOnClickListener { view -> onMoreClick(view) }


        binding.startBtn.setOnClickListener { view -> onStartClick(view) }

        binding.stopBtn.setOnClickListener { view -> onStopClick(view) }

        binding.menuBtn.setOnClickListener { view -> onMenuButtonClick(view) }

        binding.secondaryBtn.setOnClickListener { view -> onSecondaryButtonClick(view) }

        binding.retryBtn.setOnClickListener { view -> onRetryClick(view) }

        binding.refreshBtn.setOnClickListener { view -> onRefreshButtonClick(view) }

        binding.allDishBtn.setOnClickListener { view -> onAllDishTvClick(view) }
    }

    // 搜索行与清除按钮的可见性
    private fun updateSearchViews() {
        binding.searchLl.visibility = if (canOperateOrder()) View.VISIBLE else View.GONE
        // The clear button needs both an operable order and a non-empty keyword.
        binding.clearInputIv.visibility = if (canOperateOrder() && searchKeyword.isNotEmpty()) View.VISIBLE else View.GONE
    }

    private fun refreshViewsByMode() {
        // Adapters are notified before visibility changes, so each panel shows current data once
        // it is made visible.
        mainProductAdapter?.notifyDataSetChanged()
        cookingAdapter?.notifyDataSetChanged()
        finishedAdapter?.notifyDataSetChanged()
        categoryAdapter?.notifyDataSetChanged()
        mainOrderAdapter?.notifyDataSetChanged()
        orderAdapter?.notifyDataSetChanged()
        finishedOrderAdapter?.notifyDataSetChanged()

        // Every list and empty panel is hidden first, so an unknown mode or show type leaves all
        // of them hidden.
        binding.singleListLl.visibility = View.GONE
        binding.singleEmptyLl.visibility = View.GONE
        binding.leftListLl.visibility = View.GONE
        binding.leftEmptyLl.visibility = View.GONE
        binding.rightListLl.visibility = View.GONE
        binding.rightEmptyLl.visibility = View.GONE

        when (KdsRuntimeState.operateModel) {
            "整单模式" -> when (KdsRuntimeState.orderShowType) {
                1 -> {
                    // In each branch the list and its empty placeholder are exclusive: an empty
                    // list shows only the placeholder.
                    binding.singleListLl.visibility = if (allOrders.size == 0) View.GONE else View.VISIBLE
                    binding.singleEmptyLl.visibility = if (allOrders.size == 0) View.VISIBLE else View.GONE
                }
                2 -> {
                    binding.leftListLl.visibility = if (storeOrders.size == 0) View.GONE else View.VISIBLE
                    binding.leftEmptyLl.visibility = if (storeOrders.size == 0) View.VISIBLE else View.GONE
                    binding.rightListLl.visibility = if (takeOutOrders.size == 0) View.GONE else View.VISIBLE
                    binding.rightEmptyLl.visibility = if (takeOutOrders.size == 0) View.VISIBLE else View.GONE
                }
            }

            "菜品模式" -> when (KdsRuntimeState.dishShowType) {
                1 -> {
                    binding.leftListLl.visibility = if (allProducts.size == 0) View.GONE else View.VISIBLE
                    binding.leftEmptyLl.visibility = if (allProducts.size == 0) View.VISIBLE else View.GONE
                    binding.rightListLl.visibility = if (cookingItems.size == 0) View.GONE else View.VISIBLE
                    binding.rightEmptyLl.visibility = if (cookingItems.size == 0) View.VISIBLE else View.GONE
                }
                // Show types 2 and 3 share the single list of category products.
                2, 3 -> {
                    binding.singleListLl.visibility = if (categoryProductItems.size == 0) View.GONE else View.VISIBLE
                    binding.singleEmptyLl.visibility = if (categoryProductItems.size == 0) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * 过滤掉明细中的加菜通知；明细被全部过滤时整条去掉。
     */
    private fun filterDetailItems(
        detailItems: List<NewNotifyResponse.ClientActionDetailItem>?
    ): List<NewNotifyResponse.ClientActionDetailItem>? {
        // Null or empty input is returned as the same reference, not a new list.
        if (detailItems.isNullOrEmpty()) return detailItems
        val filtered = ArrayList<NewNotifyResponse.ClientActionDetailItem>(detailItems.size)
        var removedCount = 0
        for (detailItem in detailItems) {
            val actionItems = detailItem.actionItems
            // Details without action items have nothing to filter and are kept unchanged.
            if (actionItems.isNullOrEmpty()) {
                filtered.add(detailItem)
                continue
            }

            val remainItems = ArrayList<NewNotifyResponse.ClientActionItem>()
            for (actionItem in actionItems) {
                if (isAddNotify(detailItem.actionCode, actionItem)) continue
                remainItems.add(actionItem)
            }
            removedCount += actionItems.size - remainItems.size
            // All action items removed drops the detail; none removed keeps the original object.
            // Only a partial removal reaches the copy below, so the incoming detail is never
            // modified. Example: 3 items, 1 add notice, gives a copy holding 2 and adds 1 to
            // removedCount.
            if (remainItems.isEmpty() || remainItems.size == actionItems.size) {
                if (remainItems.isNotEmpty()) {
                    filtered.add(detailItem)
                }
                continue
            }

            // Only tableUid, remark, actionCode and the remaining action items are carried into
            // the copy.
            val copiedItem = NewNotifyResponse.ClientActionDetailItem()
            copiedItem.tableUid = detailItem.tableUid
            copiedItem.remark = detailItem.remark
            copiedItem.actionCode = detailItem.actionCode
            copiedItem.actionItems = ArrayList(remainItems)
            filtered.add(copiedItem)
        }
        // Logs only when at least one action item was dropped.
        if (removedCount > 0) {
            Logger.getInstance().log("kdsV2 NewNotify 已过滤加菜通知，count=$removedCount")
        }
        return filtered
    }

    private fun onOrderDetailItemClick(
        isEnabled: Boolean,
        orderDetailItems: ArrayList<KitchenProductItem>,
        kitchenOrder: KitchenOrderMo,
        wrapperView: View,
        holder: ViewHolder,
        position: Int
    ) {
        // The search input is cleared before the enabled and fast-click checks, so even an ignored
        // tap clears it.
        clearSearchInput()
        if (!isEnabled || ClickUtil.isFastClick()) return
        // A position outside the list ends the tap silently.
        val currentItem = orderDetailItems.getOrNull(position) ?: return
        // Main mode hands the tap to handleItemTap before the permission check below runs.
        if (isMainMode()) {
            handleItemTap(currentItem)
            return
        }
        if (!canOperateItems(listOf(currentItem))) return

        // A batch-splittable item opens the quantity dialog instead of changing state directly.
        if (canBatchSplit(currentItem, true)) {
            showFinishQtyDialog(currentItem)
            return
        }

        val finishState = getProcessSlot(currentProcessUid, true)
        val notFinishState = getProcessSlot(currentProcessUid, false)
        // 已完成的明细撤回到本工序
        if (currentItem.v2_state >= finishState) {
            val oldV2State = currentItem.v2_state
            Logger.getInstance().log(
                "kdsV2 整单明细撤回到本工序：order=${kitchenOrder.numberName}, product=${currentItem.name}(${currentItem.productUid})"
                    + ", v2_state=$oldV2State -> $notFinishState, process=$currentProcessUid"
            )
            currentItem.setCompleteV2State(notFinishState)
            KitchenProductItemDao2.getInstance().updateItemWithParent(currentItem)
            pendingItemUid = null
            syncOrderFromDb(currentItem.orderUid)
            refreshAll()
            return
        }

        // The state, wait time and timeout flag are read before any change, because the report
        // needs the values from before completion.
        val oldV2Report = currentItem.v2_state
        val oldWaitReport = currentItem.waitMinute
        val oldRushReport = currentItem.isTimeOutWarnV2InFood(timeOutWarnTime)
        val finishStateReport = countTargetQty(currentProcessUid, currentItem.productUid)
        val splitRemaining = splitRemainingItems(currentItem)
        // When the split product is completed as a whole, the state is not set here and the sync
        // and refresh below are skipped.
        val isWholeFinished = completeSplitProductWhole(currentItem, currentProcessUid, finishStateReport)
        if (!isWholeFinished) {
            val processStartTimeReport = DateUtils.getCurrentDateStr()
            currentItem.setCompleteV2State(finishStateReport)
            updateWakeUpTime(
                currentItem,
                oldV2State = oldV2Report,
                finalV2State = finishStateReport,
                processStartTime = processStartTimeReport
            )
            KitchenProductItemDao2.getInstance().updateItemWithParent(currentItem)
        }
        // Regrouping runs in both cases, whole or single completion.
        regroupPendingOrders(listOf(currentItem), currentProcessUid)
        // 上报工序完成
        try {
            val procName = processes.firstOrNull { it.uid == currentProcessUid }?.name.orEmpty()
            // No next process for this product marks this as its final process.
            val reportIsFinalProcess = findNextProcessForProduct(currentProcessUid, currentItem.productUid) == null
            ProcessReport.reportProcessFinish(
                currentItem.orderUid,
                currentItem.productUid,
                currentItem.name,
                DecimalFormatUtil.formatNumber(currentItem.qty),
                currentItem.numberName,
                currentProcessUid,
                procName,
                oldV2Report,
                finishStateReport,
                currentItem.datetime,
                oldWaitReport,
                oldRushReport,
                currentItem.isQuickProduct,
                currentItem.isChaseProduct,
                currentItem.isDine,
                currentItem.orderSource,
                currentItem.isMergedMain,
                "ORDER_DETAIL_CLICK",
                reportIsFinalProcess
            )
        } catch (e: Throwable) {
            // 上报失败时忽略
        }
        pendingItemUid = null
        if (!isWholeFinished) {
            syncOrderFromDb(currentItem.orderUid)
            refreshAll()
        }
        // Printing runs on every completion path, including whole completion.
        printKitchenTicket(currentItem, splitRemaining)
    }

}
