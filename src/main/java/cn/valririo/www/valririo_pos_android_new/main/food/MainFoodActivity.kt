package cn.valririo.www.valririo_pos_android_new.main.food

import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.hardware.printer.oject.KitchenPrintTask
import cn.valririo.www.hostclient.communication.entity.NotifyInformation
import cn.valririo.www.mo.kds.DishCategoryIndex
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.DialogDishMargeList
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import kitchen.BatchHelper
import app.kds.kitchen.ChannelCodes
import kitchen.StationManager
import logging.Logger
import notify.ReminderFilter
import app.reminder.ReminderTargetFinder
import notify.ReminderTextBuilder
import notify.TransferProcessMigrator
import presenter.FoodPresenter
import printer.PrintQueue
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import status.KdsStatusHolder
import lansync.AppLog
import sync.LanSyncController
import app.dialog.SettingPopup
import ui.StateHolder

class MainFoodActivity : BaseMainActivity() {

    companion object {
        private const val DISH_MODE = "菜品模式"
        private const val ORDER_MODE = "整单模式"
    }

    private var isSyncing = false
    private var clientReconnecting = false
    private var refreshTask: Runnable? = null
    private var syncTimeoutTask: Runnable? = null
    private var retryCount = 0
    private var statusHolder: KdsStatusHolder? = null
    private var operateTipDialog: DialogOperateTip? = null
    private var mainHelper: MainHelper? = null
    private var reconnectTask: Runnable? = null
    private var foodPresenter: FoodPresenter? = null
    private var lastOnlineState: Boolean? = null
    private var clearInputTask: Runnable? = null
    private var stationManager: StationManager? = null
    private var dishMergeListDialog: DialogDishMargeList? = null
    private var confirmTipDialog: DialogOperateTip? = null
    private lateinit var orderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>
    private var isRefreshing = false
    private var finishedOrderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null
    private var lastRefreshTime = 0L
    private var mainOrderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null
    private lateinit var binding: ActivityMainFoodV2Binding
    private var lastSearchQuery: String? = null
    private var selectedCategoryUid: Long? = null
    private var lastClickTime = 0L
    private var dishAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null
    private lateinit var allDishView: View
    private lateinit var cookingAdapter: CommonRecyclerViewAdapter<KitchenProductItem>
    private var finishedBoardShown = false
    private lateinit var finishedAdapter: CommonRecyclerViewAdapter<KitchenProductItem>
    private var listLoading = false
    private var selectedTabIndex = 0
    private var categoryAdapter: CommonRecyclerViewAdapter<DishCategoryIndex>? = null
    private var selectedFilterIndex = 0
    private var isFirstLoad = false
    private var selectedProcessUid = 0L
    private var hasPendingSync = false
    private var selectedStationUid = 0L
    private var isPaused = false
    private var processAdapter: CommonRecyclerViewAdapter<SyncRestaurantKdsProcess>? = null
    private var retryTask: Runnable? = null
    private var lastSyncTime = 0L
    private var pendingSyncCount = 0
    private var kdsHelper: LanSyncController? = null
    private var connectFailed = false
    private var debounceTask: Runnable? = null
    private var countdownTask: Runnable? = null
    private val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        filterInput(source, start, end, dest, dstart, dend)
    }
    private var cookingItems = ArrayList<KitchenProductItem>()
    private var finishedItems = ArrayList<KitchenProductItem>()
    private var dishItems = ArrayList<KitchenProductItem>()
    private var dishModeItems = ArrayList<KitchenProductItem>()
    private var allOrders = ArrayList<KitchenOrderMo>()
    private var takeOutOrders = ArrayList<KitchenOrderMo>()
    private var storeOrders = ArrayList<KitchenOrderMo>()
    private var allOrders2 = ArrayList<KitchenOrderMo>()
    private var selectedUids = ArrayList<Long>()
    private var currentPage = 1
    private var categoryIndexes = ArrayList<DishCategoryIndex>()
    private var processes = ArrayList<SyncRestaurantKdsProcess>()
    private var stationProductUids: Set<Long> = HashSet()
    private var stationTableUids: Set<Long> = HashSet()
    private var stationChannelCodes: Set<String> = HashSet()
    private var processProductUids: Map<Long, Set<Long>> = HashMap()
    private val handler = Handler(Looper.getMainLooper())
    private val pendingTasks: MutableMap<Long, Runnable> = LinkedHashMap()
    private val confirmDeadlines: MutableMap<Long, Long> = LinkedHashMap()
    private val batchCountdowns: MutableMap<Long, BatchCountdown> = LinkedHashMap()
    private val cookingPositions: MutableMap<Long, Int> = LinkedHashMap()
    private val finishedPositions: MutableMap<Long, Int> = LinkedHashMap()
    private val dishPositions: MutableMap<Long, Int> = LinkedHashMap()
    private val productStates = HashMap<Long, ProductState>()
    private val orderStates = HashMap<Long, OrderState>()
    private var searchKeywords = ""
    private val itemQtyMap: MutableMap<Long, Int> = HashMap()
    private val countdownHandler = Handler(Looper.getMainLooper())
    /**
     * 600000 ms is 10 minutes.
     */
    private val refreshInterval = 600000L
    private val batchTracker = BatchHelper.Tracker()
    private var syncState: StateHolder.State = StateHolder.State.Initial()
    private var lastProcessUid = Long.MIN_VALUE
    private var currentFilterText = ""
    private val syncHandler = Handler(Looper.getMainLooper())
    private val configSyncTag = "kds_config_sync"
    private val forwardTag = "pos_kitchen_forward"
    private val clientJoinTag = "client_join_snapshot"

    private fun filterByStation(
        stationProductUids: Set<Long>,
        stationTableUids: Set<Long>,
        stationChannelCodes: Set<String>
    ) {
        // Station filtering applies only to the list of the active mode; if operateModel matches
        // neither constant, both lists are left as they are.
        if (KdsRuntimeState.operateModel == DISH_MODE) {
            dishModeItems = filterStationProducts(dishModeItems, stationProductUids, stationTableUids, stationChannelCodes)
        }
        if (KdsRuntimeState.operateModel == ORDER_MODE) {
            allOrders2 = ArrayList(allOrders2.filter { order ->
                val productMatch = stationProductUids.isEmpty() || order.productItems.any { item ->
                    stationProductUids.contains(item.productUid)
                }
                // An empty restriction set means "no restriction". When tables are restricted, an
                // order without a table (tableUid <= 0) is excluded, while product and channel
                // checks still pass on empty sets.
                val tableMatch = stationTableUids.isEmpty() || (order.tableUid > 0 && stationTableUids.contains(order.tableUid))
                val channelMatch = stationChannelCodes.isEmpty() || ChannelCodes.matchesChannel(order.orderSource, stationChannelCodes)
                // All three conditions must hold, so an order has to satisfy every non-empty
                // station restriction at once.
                productMatch && tableMatch && channelMatch
            })
        }
    }

    private fun onItemFinishClick(activity: MainFoodActivity, item: KitchenProductItem, holder: ViewHolder) {
        val operable = activity.canFinishItem(item)
        activity.applyItemStyle(holder, operable)
        // A non-operable item passes the tap on to its row, so the row's normal click handling
        // runs instead of the finish dialog.
        if (operable) {
            if (!activity.canOperateItems(listOf(item))) {
                return
            }
            activity.showFinishQtyDialog(item)
        } else {
            holder.convertView.performClick()
        }
    }

    private fun notifyCountdownChanged(adapter: RecyclerView.Adapter<*>?, data: List<KitchenProductItem>, uidPosMap: Map<Long, Int>) {
        adapter ?: return
        if (confirmDeadlines.isEmpty()) return
        // The uid-to-position map can be stale after list changes, so the item at that position is
        // checked against the uid before notifying.
        for ((uid, _) in confirmDeadlines) {
            val pos = uidPosMap[uid] ?: continue
            val item = data.getOrNull(pos) ?: continue
            if (item.uniqueUid == uid) {
                try {
                    // The payload lets the adapter rebind only the countdown instead of the whole
                    // row; failures from an adapter in an inconsistent state are ignored so one
                    // bad row does not stop the loop.
                    adapter.notifyItemChanged(pos, "payload_batch_countdown")
                } catch (_: Throwable) {}
            }
        }
    }

    private fun onFilterClick(activity: MainFoodActivity) {
        val itemView = activity.binding.statusDengLl
        activity.filterOrders(itemView, null)
    }

    private fun updateStatusTabs(view: View?) {
        // Exactly one status tab ends up activated; passing null deactivates all of them.
        binding.statusAllLl.isActivated = view == binding.statusAllLl
        binding.statusCuiLl.isActivated = view != null && view.id == R.id.status_cui_ll
        binding.statusChaoLl.isActivated = view != null && view.id == R.id.status_chao_ll
        binding.statusJiaLl.isActivated = view != null && view.id == R.id.status_jia_ll
        binding.statusQiLl.isActivated = view != null && view.id == R.id.status_qi_ll
        binding.statusDengLl.isActivated = view != null && view.id == R.id.status_deng_ll
    }

    // Picks how a returned item is handled, depending on mode, merge state and remaining quantity.
    private fun reBackItem(currentItem: KitchenProductItem) {
        // The checks run in priority order and the first match wins, so the order of these
        // branches decides which handling a returned item gets.
        if (!isMainMode()) {
            revertItem(currentItem)
            return
        }
        if (isProcessMerged() && currentItem.isMergedMain) {
            showMergeDialog(currentItem)
            return
        }
        if (!matchesCurrentState(currentItem)) {
            showCannotRevertToast(currentItem)
            return
        }
        if (canMergeWhole(currentItem)) {
            showReBackQtyDialog(currentItem)
            return
        }
        if (hasSplitSourceItems(currentItem)) {
            // toInt truncates any fractional quantity, and coerceAtLeast(0) stops a negative total
            // from being passed as the revert quantity.
            revertItemPartial(currentItem, getTotalQty(currentItem).toInt().coerceAtLeast(0))
            return
        }
        revertItem(currentItem)
    }

    // Groups source item uids by order and sends a serve command for items that have no further process.
    private fun notifyServeOfFood(items: Collection<KitchenProductItem>, operateProcessUid: Long) {
        if (KdsRuntimeState.serveSyncEnabled && items.isNotEmpty()) {
            val itemUidsByOrder = LinkedHashMap<Long, LinkedHashSet<Long>>()
            for (item in items) {
                val sourceUid = resolveSourceUid(item)
                // Only items whose product has no next process and whose source is finished in
                // this process are served; items without a valid source or order uid are skipped.
                if (sourceUid > 0 && item.orderUid > 0 &&
                    findNextProcessForProduct(operateProcessUid, item.productUid) == null &&
                    isSourceFinishedInProcess(sourceUid, item, operateProcessUid)
                ) {
                    // LinkedHashSet drops duplicate source uids and keeps their first-seen order,
                    // so each order gets a single command listing each item once.
                    itemUidsByOrder.getOrPut(item.orderUid) { LinkedHashSet() }.add(sourceUid)
                }
            }
            for ((orderUid, itemUids) in itemUidsByOrder) {
                sendServeOfFoodCommand(orderUid, itemUids)
            }
        }
    }

    private fun onClearSearchClick(activity: MainFoodActivity) {
        activity.binding.searchEt.setText("")
    }

    private fun restoreLastRole() {
        if (!KdsSettings.isOpenHostClientSetting()) {
            AppLog.info("[APP] 主分机开关关闭，跳过按上次角色自动启动")
            return
        }
        try {
            val saved = KdsSettings.getLanSyncRole()
            // valueOf throws on an unknown saved name, and the outer catch then treats the start
            // as a first launch.
            val savedRole = LanSyncRole.valueOf(saved)
            val current = try {
                LanSyncRole.valueOf(
                    kdsHelper?.getLanSyncRoleName() ?: LanSyncRole.NONE.name
                )
            } catch (e: Exception) {
                LanSyncRole.NONE
            }
            // A running role that differs from the saved one is stopped first, and the saved role
            // is restored 500 ms later on the main thread so the stop can take effect.
            if (current != LanSyncRole.NONE && current != savedRole) {
                AppLog.warn("[APP] 检测到状态不一致，先停止当前模式")
                kdsHelper?.stopAll()
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                    restoreLanRole(savedRole)
                }, 500)
                return
            }
            restoreLanRole(savedRole)
        } catch (e: Exception) {
            AppLog.warn("[APP] 读取上次角色失败: ${e.message}，当作首次启动处理")
        }
    }

    private fun printKitchenItems(sourceItem: KitchenProductItem, printItems: List<KitchenProductItem>) {
        if (printItems.isEmpty()) {
            return
        }
        // Take-out items are only printed when take-out printing is enabled in the settings.
        if (!KdsSettings.isTakeOutDishPrint() && sourceItem.isTakeOutOrderType) {
            return
        }
        PrintQueue.instance.addJob(KitchenPrintTask(printItems, getCurrentProcessName2()))
    }

    private fun onMoreClick(activity: MainFoodActivity) {
        activity.reportProcessStatus()
        val window: PopupWindow = SettingPopup.create(activity.this_)
        window.showAsDropDown(activity.binding.moreIv)
    }

    private fun handleNewNotify(notifyInformation: NotifyInformation) {
        // Only codes 0 and 300 are handled; every other notification is dropped without a log.
        if (notifyInformation.code != 0 && notifyInformation.code != 300) {
            return
        }
        val migrated = try {
            TransferProcessMigrator.migrate(notifyInformation.newNotifyActionDetailItems)
        } catch (e: Throwable) {
            Logger.getInstance().error("kdsV2 转菜工序迁移失败：" + e.message)
            // A failed migration is logged and treated as "nothing migrated", so no refresh is
            // triggered and the reminder is still processed.
            false
        }
        if (migrated) {
            // The refresh is posted to the view's queue rather than run inside this handler.
            binding.root.post { refreshOrders(this) }
        }
        val selectedStationUid = KdsSettings.getSelectedStationUid()
        // With no station selected (uid <= 0), the sets are empty, which the filter treats as no
        // restriction.
        val stationProductUids = if (selectedStationUid > 0) loadStationProductUids(selectedStationUid) else emptySet()
        val stationTableUids = if (selectedStationUid > 0) loadStationTableUids(selectedStationUid) else emptySet()
        val stationTableProductKeys = collectSelectedStationKeys(selectedStationUid, stationProductUids, stationTableUids)
        val stationChannelCodes = if (selectedStationUid > 0) getStationChannelNames(selectedStationUid) else emptySet()
        var items = ReminderFilter.filter(
            notifyInformation.newNotifyActionDetailItems,
            selectedStationUid,
            stationProductUids,
            stationTableUids,
            stationChannelCodes
        ) { orderSource, channelCodes -> ChannelCodes.matchesChannel(orderSource, channelCodes) }
        if (items.isNullOrEmpty()) {
            val msg = notifyInformation.msg?.trim()
            // When nothing matches, code 300 still shows its own message if it is not blank; code
            // 0 shows nothing.
            if (notifyInformation.code == 300 && !TextUtils.isEmpty(msg)) {
                showLaterToast(msg!!)
                return
            }
            Logger.getInstance().info("kdsV2 NewNotify 过滤后无匹配项，不弹窗")
            return
        }
        if (notifyInformation.code == 0) {
            // Target lookup and the extra detail filtering run only for code 0; code 300 items go
            // straight to text building.
            ReminderTargetFinder.sendReminders(
                items,
                createStationUidFilter(stationProductUids),
                buildProcessFilter(),
                KeyPairFilter(stationTableProductKeys, this)
            )
        }
        if (notifyInformation.code == 0) {
            items = filterDetailItems(items)
        }
        // Filtering for code 0 can empty the list, so it is checked again before building the
        // text.
        if (items.isNullOrEmpty()) {
            Logger.getInstance().info("kdsV2 NewNotify 加菜通知不弹窗")
            return
        }
        // The text falls back in order: built reminder text, then the non-blank item remarks
        // joined by newlines, then the trimmed notification message.
        val content = ReminderTextBuilder.build(items)
            ?: items.mapNotNull { item -> item.remark?.trim()?.takeIf { it.isNotEmpty() } }
                .joinToString("\n")
                .takeIf { it.isNotEmpty() }
            ?: notifyInformation.msg?.trim()
        if (TextUtils.isEmpty(content)) {
            return
        }
        showLaterToast(content!!)
    }

    private fun runRefresh(activity: MainFoodActivity) {
        activity.refreshAll()
    }

}
