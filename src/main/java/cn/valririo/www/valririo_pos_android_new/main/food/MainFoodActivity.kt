package cn.valririo.www.valririo_pos_android_new.main.food

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.MainHandler
import app.dialog.ProductFinishQtyDialog
import app.dialog.SettingPopup
import app.dialog.VipStatusChecker
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import app.kds.kitchen.BlockedMessageBuilder
import app.kds.kitchen.ProtectedOrderStore
import app.kds.kitchen.ChannelCodes
import app.kds.kitchen.FoodQueryLoader
import app.kds.kitchen.IpAddressResolver
import app.kds.kitchen.KdsOperateDialog
import app.kds.kitchen.KitchenOrderFilter
import app.kds.kitchen.OrderKeywordMatcher
import app.kds.kitchen.QtyStateCalculator
import app.kds2.AppFlags
import app.kds2.BasePopupDialog
import app.kds2.ListPopup
import app.kds2.TypeCode
import app.reminder.ReminderDispatcher
import app.reminder.ReminderTargetFinder
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcessProduct
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsStation
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hardware.printer.oject.KitchenPrintTask
import cn.valririo.www.hostclient.communication.DishesStatusSender
import cn.valririo.www.hostclient.communication.common.ActionItem
import cn.valririo.www.hostclient.communication.common.ClientActionType
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.hostclient.communication.entity.ForwardBody
import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse
import cn.valririo.www.hostclient.communication.entity.NoticeType
import cn.valririo.www.hostclient.communication.entity.NotifyInformation
import cn.valririo.www.hostclient.objects.DishesStatus
import cn.valririo.www.hostclient.objects.dtos.ChangeTableStatusAndPendingOrderSimpleDto
import cn.valririo.www.mo.kds.DishCategoryIndex
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenExtStockData
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMoExt
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMoExtCallback
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItemExt
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItemExtCallback
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductSplitExt
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductSplitExtCallback
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole
import cn.valririo.www.otto.InitEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.PendingOrderNotifyEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.otto.WebOrderEvent
import cn.valririo.www.service.TakeOutPollingService
import cn.valririo.www.util.ClickUtil
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.util.GsonUtils
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.UidUtil
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.databinding.DialogKdsHostIpInputBinding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.DialogDishMargeList
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import com.squareup.otto.Subscribe
import config.AppConfig
import config.CategoryConfig
import config.PrinterConfig
import sync.LanSyncController
import executor.TaskExecutor
import filelog.FileLogger
import hostorder.PendingOrderDao
import hostorder.PendingOrderItemDao
import hostorder.TableStatusDao
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import kds.Prefers
import kitchen.KdsStationTable
import kitchen.KitchenItemManager
import kitchen.KitchenOrderDao
import kitchen.KitchenOrderMoExtDao
import kitchen.KitchenProductItemDao
import kitchen.KitchenProductSplitDao
import kitchen.KitchenStateChecker
import kitchen.ProductDao
import kitchen.SyncRestaurantKdsStationTableDao
import kitchen.SyncRestaurantKdsStationProductDao
import kitchen.SyncRestaurantKdsProcessDao
import kitchen.SyncRestaurantKdsProcessProductDao
import kotlin.jvm.internal.Ref
import lansync.AppLog
import listener.MainFoodListener
import logging.Logger
import network.NetworkMonitor
import notice.NoticeCenter
import notify.ReminderFilter
import notify.ReminderTextBuilder
import notify.TransferProcessMigrator
import orderlist.KitchenOrderReceiver
import org.json.JSONObject
import printer.PrintQueue
import report.ProcessReport
import runtime.AppRuntime
import startup.InitHelper
import util.GridSpanUtil
import vip.VipService

/**
 * Lint for notifyDataSetChanged is silenced because the adapters here are redrawn wholesale after
 * their backing lists are cleared and refilled in place. The unchecked-cast suppression covers the
 * serializable item list read back from the merge dialog result.
 */
@SuppressLint("NotifyDataSetChanged")
@Suppress("UNCHECKED_CAST")
class MainFoodActivity : BaseMainActivity() {

    /**
     * Helpers that take the activity as a parameter and reach its private members. They serve as
     * click handlers, posted runnables and bus follow-ups, and keep no state of their own beyond
     * the mode labels and the log tag.
     */
    companion object {
        /**
         * KdsRuntimeState.operateModel is compared with these two exact strings. A setting that
         * matches neither leaves the mode branches of filtering, counting and adapter setup doing
         * nothing.
         */
        private const val DISH_MODE = "菜品模式"
        private const val ORDER_MODE = "整单模式"

        /**
         * Posted after a NOTIFY_SYNC notice. The match context it receives was built before the
         * notice's actions were enqueued, so the voice reminder is judged against the station view
         * as it stood when the notice arrived.
         */
        private fun onVoiceReminderMatched(
            activity: MainFoodActivity,
            voiceReminderMatchContext: ReminderDispatcher.MatchContext,
        ) {
            activity.mainHelper.playVoiceReminder(voiceReminderMatchContext)
        }

        /**
         * Opens the main menu anchored below binding.anchorView; the view argument is not used.
         */
        private fun onMenuButtonClick(activity: MainFoodActivity, v: View?) {
            activity.mainHelper.showMainMenu(activity.binding.anchorView)
        }

        /**
         * Opens the secondary menu at the same anchor as the main menu.
         */
        private fun onSecondaryButtonClick(activity: MainFoodActivity, v: View?) {
            activity.mainHelper.showSecondaryMenu(activity.binding.anchorView)
        }

        /**
         * Bound to backTv. It leaves the finish panel and restores the process that was current
         * before the panel opened.
         */
        private fun onRetryClick(activity: MainFoodActivity, v: View?) {
            activity.leaveFinishPanel()
        }

        /**
         * Runs on the main loop after a NOTIFY_FORWARD notice has been parsed. invalidWebOrderId
         * holds a value only when the notice was a web-order invalidation that carried an order
         * uid; for any other notice its element stays null.
         */
        private fun showWebOrderAbandonReminder(
            invalidWebOrderId: Ref.ObjectRef<Long?>,
            activity: MainFoodActivity,
        ) {
            // The reminder filter is asked only when an order id was captured; with no id the
            // result is false.
            val filterPassed = invalidWebOrderId.element?.let {
                FoodQueryLoader.shouldRemindInvalidOrder(it, activity.buildDataSource())
            } ?: false
            // The alert sound plays for every forwarded notice that reaches this helper, before
            // the id is checked, so offer notices and notices that failed to parse also sound it.
            activity.mainHelper.playAlert()
            val orderId = invalidWebOrderId.element
            if (orderId != null) {
                // An order that FoodQueryLoader says should not be reminded is only logged, and no
                // dialog opens.
                if (filterPassed) {
                    FoodQueryLoader.showInvalidOrderReminder(activity, orderId, activity.queryListener)
                } else {
                    Logger.getInstance().log("kdsV2 网单作废提醒过滤后不弹窗, orderId=$orderId")
                }
            }
        }

        /**
         * Only redraws the LAN status pill from the saved role and connection flags; it does not
         * reload any kitchen data.
         */
        private fun onRefreshButtonClick(activity: MainFoodActivity, view: View?) {
            activity.updateLanStatus()
        }

        /**
         * Completion callback of the three-second countdown that onItemClick posts on mainHandler
         * under the item's uniqueUid.
         */
        private fun onPendingCompleted(
            activity: MainFoodActivity,
            key: Long,
            pendingContext: BatchState,
            item: KitchenProductItem,
        ) {
            // The countdown bookkeeping is removed before completing. completeItem's own removals
            // then find nothing, and the row no longer shows a countdown when redrawn.
            activity.pendingTasks.remove(key)
            activity.confirmDeadlines.remove(key)
            // A context stored for this key takes precedence over the one captured when scheduling
            val completionContext = activity.batchStates.remove(key) ?: pendingContext
            // The one-second loop only exists to redraw countdown labels; once the last deadline
            // is gone it is stopped here.
            if (activity.confirmDeadlines.isEmpty()) {
                activity.cancelRefreshTask()
            }
            // A countdown that fires after the activity is no longer alive, as isActivityAlive
            // reports, is dropped without writing the item.
            if (activity.isActivityAlive()) {
                // needCheckCompleteUniqueUid is false because the countdown entries were already
                // cleared. The process, state and timeout come from the snapshot taken at tap
                // time, so switching process during the three seconds does not redirect the
                // completion.
                activity.completeItem(
                    currentItem = item,
                    needCheckCompleteUniqueUid = false,
                    operateProcessUid = completionContext.processUid,
                    operateProductMakeState = completionContext.productMakeState,
                    operateProcessTimeoutMin = completionContext.processTimeoutMin
                )
            }
        }

        /**
         * 显示初始化提示，经主线程处理器刷新，2 秒后再次刷新，并记录当前工序名称
         */
        private fun initKds(activity: MainFoodActivity) {
            // The loading text stays up until onHostReconnected calls hideLoadingTask after the
            // main view is rebuilt.
            activity.showLoading("初始化KDS,请稍后...")

            // The task hops to a worker and straight back through the main handler, then
            // postRefreshToUi posts once more with runOnUiThread. The rebuild therefore runs on
            // the main thread after whatever is already queued there.
            TaskExecutor.getInstance().execute {
                (AppFlags.handler as MainHandler).runOnUi {
                    postRefreshToUi(activity)
                }
            }

            // A second pass 2 s later calls reloadData, which runs refreshAll, so the lists reload
            // and the process tab counts recount after the rebuild.
            activity.binding.root.postDelayed({ onRefreshRequested(activity) }, 2000L)

            // A placeholder name is logged when currentProcessUid matches no shown process, for
            // example while it is still 0.
            val processName = activity.processes.find { it.uid == activity.currentProcessUid }?.name ?: "未知工序"
            Logger.getInstance().log(activity.getString(R.string.log_current_process_name, processName))
        }

        /**
         * Callback of the finish-process picker. The chosen row arrives as the "position" extra
         * and maps one to one onto processes, because the picker labels were built from processes
         * in the same order.
         */
        private fun onProcessSelected(
            activity: MainFoodActivity,
            intent: Intent?
        ) {
            val position = intent?.getIntExtra("position", -1) ?: -1
            // A missing extra (-1) or an index past the end of processes returns without opening
            // the panel.
            val processUid = activity.processes.getOrNull(position)?.uid ?: return
            activity.showFinishPanel(processUid)
        }

        /**
         * Posts the host-reconnected handling with runOnUiThread so the view work happens on the
         * main thread.
         */
        private fun postRefreshToUi(activity: MainFoodActivity) {
            activity.runOnUiThread {
                onHostReconnected(activity)
            }
        }

        /**
         * Delayed follow-up from initKds; it reloads every list and recounts the process tabs.
         */
        private fun onRefreshRequested(activity: MainFoodActivity) {
            activity.reloadData()
        }

        /**
         * Rebuilds the adapters for the current settings, re-arms the AppFlags task timers, sends
         * a heartbeat and refreshes the main data before hiding the loading text.
         */
        private fun onHostReconnected(activity: MainFoodActivity) {
            activity.setMainView()
            // Every callback and message on AppFlags.handler is removed before the two timers are
            // re-armed, so timers posted by an earlier initialisation do not keep running next to
            // the new ones.
            AppFlags.handler?.removeCallbacksAndMessages(null)
            // The task ids are passed as they stand; each period comes from an AppFlags setting
            // converted to Int.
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
            activity.hideLoadingTask()
        }

        /**
         * Prefix of log lines written from this activity; it also tags the serve-of-food request.
         */
        private const val logTag = "kdsV2"

        /**
         * 后台线程统计各工序的条目数量，再回到 UI 线程按刷新序号应用结果。
         */
        private fun postRefreshTasks(activity: MainFoodActivity, mySeq: Int) {
            // The uids are copied on the main thread, so the worker never iterates processes while
            // loadProcessList may be clearing and refilling it.
            val procUids = activity.processes.map { it.uid }
            TaskExecutor.get().execute {
                // Counting runs off the main thread because each count loads and filters items. A
                // uid whose count throws is left out of the map, and its tab then shows 0.
                val newStates = HashMap<Long, Int>(procUids.size)
                for (uid in procUids) {
                    try { newStates[uid] = activity.countProcessItems(uid) } catch (e: Throwable) {}
                }
                // Results return to the main thread, where applyTempStateMap decides whether they
                // are still current.
                activity.runOnUiThread {
                    applyTempStateMap(activity, mySeq, newStates)
                }
            }
        }


        /**
         * Replaces the per-process counts shown in the process tabs. seq is the refreshSeq value
         * captured when this refresh was scheduled; if scheduleRefresh ran again meanwhile,
         * refreshSeq has moved on and these results are dropped. Example: refreshes are scheduled
         * as 7 and then 8; the worker for 7 finishes after 8 was scheduled, 7 != 8, and its map is
         * ignored.
         */
        private fun applyTempStateMap(activity: MainFoodActivity, seq: Int, temp: Map<Long, Int>) {
            if (!activity.isActive()) return
            if (seq != activity.refreshSeq) return  // 已被新刷新取代
            // The map is replaced wholesale, so a process missing from temp falls back to 0 in its
            // tab label.
            activity.productStateMap.clear()
            activity.productStateMap.putAll(temp)
            // Only the tab labels are redrawn; the item lists are not touched.
            activity.processAdapter?.notifyDataSetChanged()
        }

        /**
         * Posted by scheduleTip. The runnable reference is cleared first so that a later
         * scheduleTip can post again.
         */
        private fun showNetworkUnavailableTip(activity: MainFoodActivity) {
            activity.networkTipRunnable = null
            // Only a confirmed reachable network (true) suppresses the tip. null, the value before
            // NetworkMonitor first reports, lets it show.
            if (activity.lastPrintFlag == true) {
                return
            }
            if (activity.isFinishing) {
                return
            }
            // An already showing tip is not stacked with a second one.
            if (activity.operateTipDialog?.isShowing == true) {
                return
            }
            val dialog = DialogOperateTip.newInstance(activity.context)
            // Dismissal goes through onTipDismissed, which may schedule the tip again.
            dialog.setOnDismissListener {
                onTipDismissed(activity, it)
            }
            dialog.show()
            dialog.setTipText(activity.getString(R.string.kds_internet_unavailable_tip))
            // The dialog is kept so onTipDismissed and dismissOperateTip can clear it, and so the
            // reachability callback in onCreate can see whether it is showing.
            activity.operateTipDialog = dialog
        }

        /**
         * Dismissal re-arms the tip 1.5 s later while the network is still known unreachable
         * (false), so the user keeps being reminded until NetworkMonitor reports true or the
         * activity finishes.
         */
        private fun onTipDismissed(activity: MainFoodActivity, di: DialogInterface) {
            activity.operateTipDialog = null
            if (activity.lastPrintFlag == false && !activity.isFinishing) {
                activity.scheduleTip(1500L)
            }
        }
    }

    /**
     * Set when this client connects to a host. The next LAN data message that changes something
     * clears it and triggers a delayed list refresh.
     */
    private var isSyncing = false
    /**
     * One of four client connection flags (connected, connecting, retrying, reconnecting) that the
     * LAN callbacks set together. updateLanStatus reads them in that priority order to pick the
     * status text.
     */
    internal var clientReconnecting: Boolean = false
    private var pendingRefreshTask: Runnable? = null
    private var syncTimeoutTask: Runnable? = null
    /**
     * Reset to 0 whenever onBecameHost posts a new HostStartPoller.
     */
    internal var hostPollCount = 0
    /**
     * Network-unavailable tip, non-null only while showNetworkUnavailableTip's dialog is current.
     */
    private var operateTipDialog: DialogOperateTip? = null
    /**
     * Created in initMainHelper, called from setupViews; isReady checks it before station
     * refreshes use it.
     */
    internal lateinit var mainHelper: MainHelper
    private var reconnectTask: Runnable? = null
    private var lastOnlineState: Boolean? = null
    private var clearInputTask: Runnable? = null
    private var dishMergeListDialog: DialogDishMargeList? = null
    private var confirmTipDialog: DialogOperateTip? = null
    /**
     * Order adapter for takeOutRv in order show type 2. setMainView recreates whichever adapters
     * the current mode needs and sets the others to null.
     */
    private var orderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null
    internal var clientConnecting: Boolean = false
    /**
     * Order adapter for the full-screen list in order show type 1.
     */
    private var finishedOrderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null
    private var lastRefreshTime: Long = 0
    /**
     * Order adapter for storeRv in order show type 2.
     */
    private var mainOrderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null
    /**
     * Inflated in onCreate. scheduleRefresh checks isInitialized because it can be reached before
     * the view exists.
     */
    private lateinit var binding: ActivityMainFoodV2Binding
    private var lastSearchQuery: String? = null
    /**
     * Cleared by clearSelectionState on every reload and process switch.
     */
    internal var selectedCategoryUid: Long? = null
    private var lastClickTime = 0L
    /**
     * Declared alongside the other product adapters; setMainView does not assign it.
     */
    private var dishAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null
    /**
     * Status tab view last chosen through filterOrders. A null tab argument reuses it, and
     * onSyncStopped re-filters with it after every reload.
     */
    private var allDishView: View? = null
    private var cookingAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null
    private var finishedBoardShown = false
    private var finishedAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null
    /**
     * Set when LAN sync replaced split rows. The delayed refresh after a sync message runs its
     * second stage only when this or isSyncing is set, and clears both.
     */
    private var isListLoading = false
    private var selectedTabIndex = 0
    /**
     * Backs the category board of dish show type 2; each category row builds its own inner product
     * adapter when bound.
     */
    private var categoryAdapter: CommonRecyclerViewAdapter<DishCategoryIndex>? = null
    private var selectedFilterIndex = 0
    private var isFirstLoad = false
    private var selectedProcessUid = 0L
    private var hasPendingSync = false
    private var selectedStationUid = 0L
    private var isPaused = false
    /**
     * Horizontal process tabs built in initProcessList; each label shows the count from
     * productStateMap.
     */
    private var processAdapter: CommonRecyclerViewAdapter<SyncRestaurantKdsProcess>? = null
    private var retryTask: Runnable? = null
    private var lastSyncTime = 0L
    private var pendingSyncCount = 0
    /**
     * LAN sync controller, created in initLanSync and destroyed in onDestroy. Every use goes
     * through a safe call because it is absent until initLanSync runs.
     */
    internal var kdsHelper: LanSyncController? = null
    /**
     * Set true while the saved host role is being restored. updateLanStatus then shows a starting
     * text instead of offline as long as the host is not yet online.
     */
    internal var connectFailed = false
    /**
     * Second-stage refresh queued 350 ms after a LAN sync change; a newer one replaces it instead
     * of stacking.
     */
    private var refreshRunnable: Runnable? = null
    private var countdownTask: Runnable? = null
    /**
     * Filter installed on the search box. The lambda reads WHITESPACE_INPUT_FILTER only when
     * invoked, after construction has finished, so declaring that property further down is
     * harmless.
     */
    private val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        WHITESPACE_INPUT_FILTER.filter(source, start, end, dest, dstart, dend)
    }
    /**
     * In dish show type 1, holds the take-out items of the current filter and backs cookingAdapter
     * on takeOutRv.
     */
    private var cookingItems: ArrayList<KitchenProductItem> = ArrayList<KitchenProductItem>()
    private var finishedItems = ArrayList<KitchenProductItem>()
    // 商品列表
    private var productList: ArrayList<KitchenProductItem> = ArrayList()
    /**
     * Derived list for order show type 1, all orders on one board; it is cleared and refilled from
     * loadedOrders on each filter.
     */
    private var allOrders: ArrayList<KitchenOrderMo> = arrayListOf()
    /**
     * Derived list of take-out orders for order show type 2, backing orderAdapter.
     */
    private var takeOutOrders: ArrayList<KitchenOrderMo> = arrayListOf()
    /**
     * Derived list of in-store orders for order show type 2, backing mainOrderAdapter.
     */
    private var storeOrders: ArrayList<KitchenOrderMo> = ArrayList<KitchenOrderMo>()
    /**
     * Source list in order mode, loaded through buildKitchenOrders in onSyncStopped. Filtering and
     * counting read it but do not clear it; only onSyncStopped does.
     */
    private var loadedOrders: ArrayList<KitchenOrderMo> = arrayListOf()
    /**
     * uniqueUids of dishes in their confirm countdown. A row shows its follow-up action bar while
     * its uid is here, and completeItemChecked only completes uids still present.
     */
    private var categoryUidList: ArrayList<Long> = arrayListOf()
    /**
     * State value of the current process (in progress, or finished in the finish panel) from
     * resolveProcessState; completeItem uses it as the state whose items it rewrites.
     */
    private var currentPage = 1
    /**
     * Category headers for dish show type 2, rebuilt from productList by getCategoryIndexes.
     */
    private var categoryIndexes: ArrayList<DishCategoryIndex> = ArrayList<DishCategoryIndex>()
    /**
     * Processes shown on this device: the saved selection, or all when none is saved, sorted by
     * ProcessComparator. Most lookups try this list before the database.
     */
    private var processes: ArrayList<SyncRestaurantKdsProcess> = ArrayList()
    /**
     * Product uids of the cached station; an empty set means products are not restricted.
     */
    private var stationProductUids: Set<Long> = HashSet()
    /**
     * Table uids of the cached station; an empty set means tables are not restricted.
     */
    private var stationTableUids: Set<Long> = HashSet()
    private var stationChannelCodes: Set<String> = HashSet()
    private var processProductUids: Map<Long, Set<Long>> = HashMap()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * uniqueUid to the completion runnable posted on mainHandler, kept so a countdown can be
     * cancelled by uid; insertion order is kept.
     */
    private val pendingTasks: MutableMap<Long, Runnable> = LinkedHashMap()
    /**
     * uniqueUid to the elapsedRealtime ms at which the countdown completes. The redraw loop runs
     * while this map is non-empty, and rows read it for their seconds label.
     */
    private val confirmDeadlines: MutableMap<Long, Long> = LinkedHashMap()
    /**
     * Process uid, state and timeout captured at tap time for each countdown, used when the
     * countdown completes.
     */
    private val batchStates: MutableMap<Long, BatchState> = LinkedHashMap()
    private val cookingPositions: MutableMap<Long, Int> = LinkedHashMap()
    private val finishedPositions: MutableMap<Long, Int> = LinkedHashMap()
    private val dishPositions: MutableMap<Long, Int> = LinkedHashMap()
    private var searchKeyword: String = ""
    private val itemQtyMap: MutableMap<Long, Int> = HashMap()
    private val countdownHandler = Handler(Looper.getMainLooper())
    /**
     * 600000 ms, so the membership status is re-read every 10 minutes.
     */
    private val refreshInterval = 600000L
    private var lastProcessUid = Long.MIN_VALUE
    private var currentFilterText: String? = null
    private val syncHandler = Handler(Looper.getMainLooper())
    /**
     * Type value of LAN control messages that carry the display settings; onMessage routes it to
     * dispatchJsonMessage, and reasonChanged broadcasts it.
     */
    private val controlMessageType = "kds_config_sync"
    /**
     * Type value of LAN messages that forward a kitchen order JSON from the host to the clients.
     */
    private val orderMessageType = "pos_kitchen_forward"
    /**
     * Reason tag on orders replayed to a joining client; a receiver drops a replayed order it
     * already has.
     */
    private val snapshotSyncReason = "client_join_snapshot"
    /**
     * 0 means no process is chosen yet; loadProcessList then picks the first shown process, and
     * the finish panel may replace it while open.
     */
    internal var currentProcessUid: Long = 0 // 当前选中的工序 UID
    /**
     * True only when the process-product relation table has rows; while false, every product
     * counts as belonging to every process.
     */
    private var dataLoaded: Boolean = false
    /**
     * Kitchen order receiver, started when the food order source mode is 1 and released in
     * onDestroy.
     */
    private var adapter: KitchenOrderReceiver? = null
    /**
     * Overtime threshold in minutes for the current process; refreshTimeoutMinutes sets it from
     * the process default, or 20.
     */
    internal var timeOutWarnTime: Long = 0L
    /**
     * In dish show type 1, holds the in-store items of the current filter and backs
     * mainProductAdapter on storeRv.
     */
    private var allProducts: ArrayList<KitchenProductItem> = ArrayList<KitchenProductItem>()
    /**
     * In dish show types 2 and 3, holds all items of the current filter for the category board or
     * the full-screen grid.
     */
    private var categoryProductItems: ArrayList<KitchenProductItem> = ArrayList<KitchenProductItem>()
    /**
     * Listener passed to the invalid web order reminder; the object set in setupViews overrides
     * nothing.
     */
    private lateinit var queryListener: FoodQueryLoader.Listener
    private var orderListAdapter: KitchenOrderReceiver? = null
    internal var clientConnected: Boolean = false
    internal var clientRetrying: Boolean = false
    private var retryAttempt: Int = 0
    private var nextRetrySec: Int = 0
    private var hostActive: Boolean = false
    private var pendingTask: Runnable? = null
    private var activeFilterIndex = 0
    /**
     * Host/client operate dialog while it is shown; cleared on dismiss, so the connection
     * callbacks stop updating it.
     */
    internal var operateDialog: KdsOperateDialog? = null
    /**
     * True while the finish panel is open. isMainMode returns it, and it switches loads from
     * in-progress to finished items and actions from complete to revert.
     */
    internal var finishPanelShown: Boolean = false
    private var orders = ArrayList<KitchenOrderMo>()
    // 商品 uid -> 所属加工流程 uid 集合
    private var productProcessMap: Map<Long, Set<Long>> = HashMap()
    private val uidMap: MutableMap<Long, Long> = LinkedHashMap()
    private var selectedProducts = arrayListOf<KitchenProductItem>()
    private var scheduledRunnable: Runnable? = null
    // 退出提示对话框
    private var secondTipDialog: DialogOperateTip? = null
    /**
     * Station name cached for filterStationUid; refreshStationName and resolveStationName reuse it
     * while the selected station stays the same.
     */
    private var cachedStationName: String? = null
    private var recordedTime = 0L
    private var anchorView: View? = null
    private var hostMode = false
    private var manualHostIp = false
    private var lanEnabled = false
    private val processUidMap: MutableMap<Long, Long> = LinkedHashMap()
    private var cachedStationUid: Long = 0L
    private var mergeDialog: DialogDishMargeList? = null
    private var delayedRunnable: Runnable? = null
    // 按 productUid 缓存的 Holder
    private val searchNameCache: HashMap<Long, ProductSearchNames> = HashMap()
    private var statusText: String? = null
    private var isLoaded = false
    /**
     * Main-thread handler for countdown completions, the countdown redraw loop, process count
     * refreshes and LAN sync refreshes; cancelPendingTasks and onDestroy remove tasks from it.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * The single pending process-count refresh; a newer scheduleRefresh cancels it before posting
     * its own.
     */
    private var pendingCallback: Runnable? = null
    /**
     * Incremented by each scheduleRefresh; results carrying an older number are discarded.
     */
    private var refreshSeq = 0
    /**
     * Station uid whose product, table and channel sets are cached; 0 means no station is cached.
     */
    private var cachedStationUid2: Long = 0L
    private var cachedChannelNames: Set<String> = HashSet()
    /**
     * Station refresh posted 500 ms after a station refresh event; a newer event replaces it.
     */
    private var clearTask: Runnable? = null
    /**
     * Countdown redraw loop; non-null while it is scheduled.
     */
    private var refreshLoopTask: Runnable? = null
    /**
     * Membership status task; non-null while it is scheduled on delayHandler.
     */
    private var periodicRefreshTask: Runnable? = null
    private var cachedStationProductUids: Set<Long> = HashSet()
    private var cachedStationTableUids: Set<Long> = HashSet()
    /**
     * Main-thread handler for delayed tips, the host start poller and the membership status task.
     */
    internal val delayHandler = Handler(android.os.Looper.getMainLooper())
    /**
     * Process uid to the item count shown in the process tabs; written only by applyTempStateMap
     * and cleared by resetState.
     */
    private val productStateMap: MutableMap<Long, Int> = HashMap()
    /**
     * Last external reachability reported by NetworkMonitor, null until the first report. false
     * adds an unavailable suffix to the LAN pill and keeps the network tip coming back.
     */
    private var lastPrintFlag: Boolean? = null
    /**
     * Pending network tip; scheduleTip does nothing while one is set.
     */
    private var networkTipRunnable: Runnable? = null
    /**
     * Station uid for which cachedStationName was resolved.
     */
    private var filterStationUid: Long = 0L
    /**
     * Dish adapter for storeRv in dish show type 1.
     */
    private var mainProductAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null
    private var currentText: String? = null
    private var lastTime: Long = 0
    private var currentView: View? = null
    private var stateFlag: Boolean = false
    /**
     * Message tip shown by showLaterToast and closed 3 s later by dismissRunnable.
     */
    private var timedTipDialog: DialogOperateTip? = null
    private var dismissRunnable: Runnable? = null
    /**
     * elapsedRealtime recorded at reportSessionStart; 0 when no session is open.
     */
    private var sessionStartElapsed: Long = 0L
    private var otherItems = ArrayList<KitchenProductItem>()
    /**
     * uniqueUid to row position in finishedAdapter, recorded while binding so the countdown loop
     * can redraw just those rows; cleared on every reload.
     */
    private val countdownEndMap: MutableMap<Long, Int> = LinkedHashMap()
    /**
     * Per-product weighing info. getProductCache only adds entries, so each product is read from
     * ProductDao once per activity.
     */
    private val productWeighInfos = HashMap<Long, ProductWeighInfo>()
    /**
     * Last membership status; it drives the settings icon dimming, the badge and the exit tip.
     */
    private var currentStatus: VipStatusChecker.Status? = null
    /**
     * Session id shared by the start, status, transfer and end reports; created lazily and reset
     * to empty when the session ends.
     */
    private var sessionKey = ""
    /**
     * Cleared after single-item operations and on every selection reset.
     */
    private var pendingItemUid: Long? = null
    private var pendingRefresh: Boolean = false
    private var showPartFinishEntry: Boolean = false
    // 过滤输入中的空白字符
    private val WHITESPACE_INPUT_FILTER = InputFilter { source, start, end, _, _, _ ->
        var text = source?.subSequence(start, end)?.toString() ?: ""
        // Empty input, as from a deletion, is accepted unchanged.
        if (text.isEmpty()) {
            return@InputFilter null
        }
        // Records whether any whitespace was removed, so input without whitespace can return null
        // and be kept exactly as typed.
        var filtered = false
        buildString(text.length) {
            for (char in text) {
                if (!char.isWhitespace()) {
                    append(char)
                } else {
                    filtered = true
                }
            }
        }.let {
            text = it
        }

        // null accepts the typed text, "" rejects it entirely, and any other string replaces it.
        // Example: typing "a b" yields "ab", and a lone space yields "".
        if (!filtered) {
            null
        } else if (text.isEmpty()) {
            ""
        } else {
            text
        }
    }
    /**
     * Registered in setupViews and removed in onDestroy; each notice refreshes the main data on
     * the main thread.
     */
    private lateinit var noticeListener: NoticeCenter.Listener
    private lateinit var backgroundHandler: Handler
    /**
     * uniqueUid to row position in cookingAdapter, used for countdown redraws.
     */
    private val countdownStartMap: MutableMap<Long, Int> = LinkedHashMap<Long, Int>()
    /**
     * Network monitor created in onCreate, started in onStart, and stopped in onStop and
     * onDestroy.
     */
    private var kdsStatusHolder: NetworkMonitor? = null
    private var deferredRunnable: Runnable? = null
    /**
     * State whose items onSyncStopped loads: the finished state in the finish panel, otherwise the
     * in-progress state of currentProcessUid. It starts at 1 until the first reload sets it.
     */
    private var productMakeState: Int = 1
    /**
     * uniqueUid to row position in mainProductAdapter, used for countdown redraws.
     */
    private val countdownPosMap: MutableMap<Long, Int> = mutableMapOf()

    /**
     * Narrows the loaded source list to the selected station. An empty set leaves that dimension
     * unrestricted, so three empty sets keep everything.
     */
    private fun filterByStation(
        stationProductUids: Set<Long>,
        stationTableUids: Set<Long>,
        stationChannelCodes: Set<String>
    ) {
        if (KdsRuntimeState.operateModel == DISH_MODE) {
            productList = filterStationProducts(productList, stationProductUids, stationTableUids, stationChannelCodes)
        }
        if (KdsRuntimeState.operateModel == ORDER_MODE) {
            // An order stays when at least one of its items is a station product, its table is one
            // of the station's tables, and its source matches a station channel. Example: tables
            // {5} and the other sets empty keep an order on table 5 and drop orders on table 0 or
            // 8.
            loadedOrders = ArrayList(loadedOrders.filter { order ->
                val productMatch = stationProductUids.isEmpty() || order.productItems.any { item ->
                    stationProductUids.contains(item.productUid)
                }
                val tableMatch = stationTableUids.isEmpty() || (order.tableUid > 0 && stationTableUids.contains(order.tableUid))
                val channelMatch = stationChannelCodes.isEmpty() || ChannelCodes.matchesChannel(order.orderSource, stationChannelCodes)
                productMatch && tableMatch && channelMatch
            })
        }
    }

    /**
     * Tap on the quantity box. The style is refreshed because whether the item can be
     * part-finished may have changed since it was bound.
     */
    private fun onItemFinishClick(activity: MainFoodActivity, item: KitchenProductItem, holder: ViewHolder) {
        val operable = activity.canFinishItem(item)
        activity.applyItemStyle(holder, operable)
        if (operable) {
            // Finished items may be blocked by checkOperateLimit before the quantity dialog opens.
            if (!activity.checkOperateLimit(listOf(item))) {
                return
            }
            activity.showFinishQtyDialog(item)
        } else {
            // An item that cannot be part-finished behaves as if the whole row was tapped.
            holder.convertView.performClick()
        }
    }

    /**
     * Redraws the countdown label of rows in their confirm countdown. uidPosMap comes from
     * binding, so a position can be stale after the list changed; the uniqueUid check on data[pos]
     * skips such rows instead of redrawing the wrong one.
     */
    private fun notifyCountdownChanged(adapter: RecyclerView.Adapter<*>?, data: List<KitchenProductItem>, uidPosMap: Map<Long, Int>) {
        adapter ?: return
        if (confirmDeadlines.isEmpty()) return
        for ((uid, _) in confirmDeadlines) {
            val pos = uidPosMap[uid] ?: continue
            val item = data.getOrNull(pos) ?: continue
            if (item.uniqueUid == uid) {
                try {
                    // The payload lets the adapter rebind the row partially; an exception from a
                    // position that is no longer valid is swallowed.
                    adapter.notifyItemChanged(pos, "payload_batch_countdown")
                } catch (_: Throwable) {}
            }
        }
    }

    private fun onFilterClick(activity: MainFoodActivity) {
        val itemView = activity.binding.statusDengLl
        activity.filterOrders(itemView, null)
    }

    /**
     * Activates exactly the tab whose view is passed: allDishTv is matched by identity, the status
     * tabs by id. null leaves every status tab inactive.
     */
    private fun updateStatusTabs(view: View?) {
        binding.allDishTv.isActivated = view == binding.allDishTv
        binding.statusCuiLl.isActivated = view != null && view.id == R.id.status_cui_ll
        binding.statusChaoLl.isActivated = view != null && view.id == R.id.status_chao_ll
        binding.statusJiaLl.isActivated = view != null && view.id == R.id.status_jia_ll
        binding.statusQiLl.isActivated = view != null && view.id == R.id.status_qi_ll
        binding.statusDengLl.isActivated = view != null && view.id == R.id.status_deng_ll
    }

    // Picks how a returned item is handled, depending on mode, merge state and remaining quantity.
    private fun reBackItem(currentItem: KitchenProductItem) {
        if (!isMainMode()) {
            revertItem(currentItem)
            return
        }
        // A merged card opens the merge list so each merged child can be reverted on its own.
        if (isMergeEnabled() && currentItem.isMergedMain) {
            showMergeDialog(currentItem)
            return
        }
        // An item whose state no longer equals this process's finished state cannot be reverted
        // from the finished list; a toast names the process it reached.
        if (!matchesCurrentState(currentItem)) {
            showProcessFinishedTip(currentItem)
            return
        }
        // A whole quantity above 1 asks how many to revert.
        if (canMergeWhole(currentItem)) {
            showReBackQtyDialog(currentItem)
            return
        }
        // Items with split rows revert their whole quantity through the partial path, which
        // redistributes the split rows instead of rewriting the item.
        if (hasSplitSourceItems(currentItem)) {
            revertItemPartial(currentItem, getTotalQty(currentItem).toInt().coerceAtLeast(0))
            return
        }
        revertItem(currentItem)
    }

    // Groups source item uids by order and sends a serve command for items that have no further process.
    private fun notifyServeOfFood(items: Collection<KitchenProductItem>, operateProcessUid: Long) {
        // Runs only when serve sync is enabled and there are items.
        if (KdsRuntimeState.serveSyncEnabled && items.isNotEmpty()) {
            val itemUidsByOrder = LinkedHashMap<Long, LinkedHashSet<Long>>()
            for (item in items) {
                val sourceUid = resolveSourceUid(item)
                // An item qualifies when it has a source uid and an order, this was its last
                // process, and every split of its source has reached this process's finished
                // state, so serving is announced only when the whole dish is through.
                if (sourceUid > 0 && item.orderUid > 0 &&
                    findNextProcessForProduct(operateProcessUid, item.productUid) == null &&
                    isAllSplitsFinished(sourceUid, item, operateProcessUid)
                ) {
                    // Source uids are grouped by orderUid, so one command per order is sent
                    // however many items finished together.
                    itemUidsByOrder.getOrPut(item.orderUid) { LinkedHashSet() }.add(sourceUid)
                }
            }
            for ((orderUid, itemUids) in itemUidsByOrder) {
                sendServeOfFoodCommand(orderUid, itemUids)
            }
        }
    }

    private fun onClearSearchClick(activity: MainFoodActivity) {
        activity.binding.keyWordEt.setText("")
    }

    /**
     * Restarts the LAN role saved from the last run when the host/client setting is on.
     */
    private fun restoreLastRole() {
        if (!KdsSettings.isOpenHostClientSetting()) {
            AppLog.info("[APP] 主分机开关关闭，跳过按上次角色自动启动")
            return
        }
        try {
            val saved = KdsSettings.getLanSyncRole()
            // valueOf throws for an unknown saved name; the outer catch then treats the start as a
            // first start and does nothing more.
            val savedRole = LanSyncRole.valueOf(saved)
            // The running role counts as NONE when the controller is absent or reports an unknown
            // name.
            val current = try {
                LanSyncRole.valueOf(
                    kdsHelper?.getLanSyncRoleName() ?: LanSyncRole.NONE.name
                )
            } catch (e: Exception) {
                LanSyncRole.NONE
            }
            // When a different role is already running, it is stopped first and the saved role
            // starts 500 ms later. NONE or the same role starts straight away.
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

    /**
     * Queues a kitchen print for the given copies. Take-out items print only when take-out dish
     * printing is enabled; an empty list prints nothing.
     */
    private fun printKitchenItems(sourceItem: KitchenProductItem, printItems: List<KitchenProductItem>) {
        if (printItems.isEmpty()) {
            return
        }
        if (!KdsSettings.isTakeOutDishPrint() && sourceItem.isTakeOutOrderType) {
            return
        }
        PrintQueue.instance.addJob(KitchenPrintTask(printItems, getLoadedProcessName()))
    }

    private fun onMoreClick(activity: MainFoodActivity) {
        // Sends a status report before the settings popup opens.
        activity.reportProcessStatus()
        val window: PopupWindow = SettingPopup.create(activity.this_)
        window.showAsDropDown(activity.binding.goPopSettingIv)
    }

    /**
     * Handles a new-notify notice: it migrates transferred dishes, filters the notice to this
     * station and its processes, sends voice reminders, and shows the remaining text for 3 s.
     */
    private fun handleNewNotify(notifyInformation: NotifyInformation) {
        // Only codes 0 and 300 are handled; any other code is ignored.
        if (notifyInformation.code != 0 && notifyInformation.code != 300) {
            return
        }
        // A migration failure is logged and treated as no change.
        val migrated = try {
            TransferProcessMigrator.migrate(notifyInformation.newNotifyActionDetailItems)
        } catch (e: Throwable) {
            Logger.getInstance().error("kdsV2 转菜工序迁移失败：" + e.message)
            false
        }
        // After a migration the lists are refreshed on the next main-loop pass.
        if (migrated) {
            binding.root.post { refreshOrders() }
        }
        val selectedStationUid = KdsSettings.getSelectedStationUid()
        val stationProductUids = if (selectedStationUid > 0) loadStationProductUids(selectedStationUid) else emptySet()
        val stationTableUids = if (selectedStationUid > 0) loadStationTableUids(selectedStationUid) else emptySet()
        val stationChannelCodes = if (selectedStationUid > 0) getStationChannelNames(selectedStationUid) else emptySet()
        val stationKeys = collectSelectedStationKeys(selectedStationUid, stationProductUids, stationTableUids)
        // Detail items are filtered to the station's products, tables and channels; the lambda
        // supplies the channel match.
        var items = ReminderFilter.filter(
            notifyInformation.newNotifyActionDetailItems,
            selectedStationUid,
            stationProductUids,
            stationTableUids,
            stationChannelCodes
        ) { orderSource, channelCodes -> ChannelCodes.matchesChannel(orderSource, channelCodes) }
        // When nothing is left after filtering, code 300 with a message still shows that message,
        // and anything else ends silently.
        if (items.isNullOrEmpty()) {
            val msg = notifyInformation.msg?.trim()
            if (notifyInformation.code == 300 && !TextUtils.isEmpty(msg)) {
                showLaterToast(msg!!)
                return
            }
            Logger.getInstance().info("kdsV2 NewNotify 过滤后无匹配项，不弹窗")
            return
        }
        // Reminders go out only for code 0, using the station product filter, the process filter
        // and the visible table-product keys.
        if (notifyInformation.code == 0) {
            ReminderTargetFinder.sendReminders(
                items,
                createStationUidFilter(stationProductUids),
                buildProcessFilter(),
                KeyPairFilter(stationKeys, this)
            )
        }
        // For code 0, add-dish notices are then removed from what is shown.
        if (notifyInformation.code == 0) {
            items = filterDetailItems(items)
        }
        if (items.isNullOrEmpty()) {
            Logger.getInstance().info("kdsV2 NewNotify 加菜通知不弹窗")
            return
        }
        // The text comes from ReminderTextBuilder, else from the non-blank remarks joined by
        // newlines, else from the notice message; a blank result shows nothing.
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

    private fun onStartClick(view: View?) {
        this.mainHelper.start(this.binding.aiCameraFl)
    }

    /**
     * refreshOrders and resetOrders both call mainHelper.refresh; they differ only in name.
     */
    private fun refreshOrders() {
        this.mainHelper.refresh()
    }

    private fun resetOrders() {
        this.mainHelper.refresh()
    }

    private fun onStopClick(view: View?) {
        this.mainHelper.stop(this.binding.aiCameraFl)
    }

    /**
     * Shows the remaining quantity while the item is below the current process's finished state,
     * and the full quantity once it has reached it. Example: a total of 5 with 2 part-finished
     * shows 3.
     */
    private fun bindQtyText(
        viewHolder: ViewHolder,
        kitchenProductItem: KitchenProductItem
    ) {
        val totalQty = getTotalQty(kitchenProductItem)
        val processSlot = resolveProcessState(this.currentProcessUid, true)
        if (kitchenProductItem.v2_state >= processSlot) {
            viewHolder.getTextView(R.id.qty_tv).text = DecimalFormatUtil.format(totalQty)
            return
        }
        val countFinishedQty = getFinishQty(kitchenProductItem)
        viewHolder.getTextView(R.id.qty_tv).text = formatRemainQty(countFinishedQty, totalQty)
    }

    /**
     * Builds the query parameters for the invalid-order reminder check from the shown processes
     * and the selected station.
     */
    private fun buildDataSource(): FoodQueryLoader.FoodQueryParams {
        // Loads the process list, or only the process-product map, when it has not been loaded
        // yet.
        if (this.processes.isEmpty()) {
            loadProcessList()
        } else if (this.processProductUids.isEmpty() && !this.dataLoaded) {
            loadProcessProductMap()
        }
        val selectedStationUid = KdsSettings.getSelectedStationUid()
        val stationProductUids = if (selectedStationUid > 0L) {
            loadStationProductUids(selectedStationUid)
        } else {
            emptySet()
        }
        val stationTableUids = if (selectedStationUid > 0L) {
            loadStationTableUids(selectedStationUid)
        } else {
            emptySet()
        }
        val stationChannelNames = if (selectedStationUid > 0L) {
            getStationChannelNames(selectedStationUid)
        } else {
            emptySet()
        }
        // Only processes with a positive uid are queried
        val processUids = ArrayList<Number>()
        val listIterator = this.processes.listIterator()
        while (listIterator.hasNext()) {
            val suid = listIterator.next().uid
            if (suid.toLong() > 0L) {
                processUids.add(suid)
            }
        }
        // Loads each process's in-progress items; a failing load counts as no items, so one bad
        // process does not stop the check.
        val itemLoader: (Long) -> List<KitchenProductItem> = object :
            Function1<Long, List<KitchenProductItem>> {
            override fun invoke(processUid: Long): List<KitchenProductItem> {
                val stateCode = resolveProcessState(
                    processUid,
                    false
                )
                // A failed load yields an empty list
                return try {
                    loadProcessProducts(processUid, stateCode, false)
                } catch (ignored: Throwable) {
                    emptyList()
                }
            }
        }
        // Order names are not supplied; the loader returns an empty string for every uid.
        val orderNameLoader: (Long) -> String = { _: Long -> "" }
        // Forwards its six arguments positionally to matchesStation, which reads them as table
        // uid, order uid, order source, station tables, station channels and order source map.
        val visibilityChecker: (Long, Long, String?, Set<Long>, Set<String>, Map<Long, String>) -> Boolean = object :
            Function6<Long, Long, String?, Set<Long>, Set<String>, Map<Long, String>, Boolean> {
            override fun invoke(
                processUid: Long,
                kitchenUid: Long,
                desktopNo: String?,
                tableUids: Set<Long>,
                channelCodes: Set<String>,
                orderSourceMap: Map<Long, String>
            ): Boolean {
                return matchesStation(
                    processUid,
                    kitchenUid,
                    desktopNo,
                    tableUids,
                    channelCodes,
                    orderSourceMap
                )
            }
        }
        // Log output from the loader is dropped.
        val logFn: (String) -> Unit = { }
        return FoodQueryLoader.FoodQueryParams(
            processUids,
            selectedStationUid,
            stationProductUids,
            stationTableUids,
            stationChannelNames,
            itemLoader,
            orderNameLoader,
            visibilityChecker,
            logFn
        )
    }

    /**
     * Unit label for a weighed product, empty for any other product.
     */
    private fun getProductLabel(productUid: Long): String {
        val weighInfo = getProductCache(productUid)
        return if (weighInfo.isWeighting) weighInfo.trimmedUnitName else ""
    }

    // Filters and groups kitchen products and orders for the food screen by search keyword,
    // selected status tab and operate mode; a null view reuses the last selected tab.
    private fun filterOrders(tabsView: View?, searchKeyWord: String?) {
        // Every derived list is rebuilt from scratch on each call. loadedOrders is the source and is
        // never cleared here, so it must already hold the current orders before filtering.
        allProducts.clear()
        cookingItems.clear()
        categoryProductItems.clear()
        storeOrders.clear()
        takeOutOrders.clear()
        allOrders.clear()

        // 给搜索按钮初始状态
        binding.keyWordClearIv.visibility = View.GONE

        // The tab falls back to the last chosen one, then to allDishTv, and is remembered for the
        // next call.
        val targetView = tabsView ?: allDishView ?: binding.allDishTv
        allDishView = targetView

        updateStatusTabs(targetView)

        if (KdsRuntimeState.operateModel == DISH_MODE) {
            // The stored keyword changes only when a keyword is passed; a tab click passes null
            // and keeps it.
            if (searchKeyWord != null) searchKeyword = filterBySearchKeyWord(searchKeyWord)
            val items = filterItemsByTab(targetView).toMutableList()
            // The keyword applies only where canOperateOrder allows searching, and the clear
            // button shows only while one is active.
            val keyword = getSearchKeyWordOrEmpty()
            binding.keyWordClearIv.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
            if (keyword.isNotEmpty()) {
                // Dish items stay when their name, cached names or pinyin match, or when any
                // merged child matches.
                items.removeAll { !matchesKeyword(it, keyword) }
            }
            // Classification appends to the lists cleared at the top, then every adapter redraws.
            classifyProducts(items)
            refreshViewsByMode()
            return
        } else if (KdsRuntimeState.operateModel == ORDER_MODE) {
            if (searchKeyWord != null) searchKeyword = filterBySearchKeyWord(searchKeyWord)
            val items = filterOrdersByTab(targetView).toMutableList()
            val keyword = getSearchKeyWordOrEmpty()
            binding.keyWordClearIv.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
            if (keyword.isNotEmpty()) {
                // An order stays when OrderKeywordMatcher accepts it, with matchesKeyword checking
                // each product.
                items.removeAll { !OrderKeywordMatcher.matchesKeyword(it, keyword) { product, kw -> matchesKeyword(product, kw) } }
            }
            classifyOrders(items)
            refreshViewsByMode()
            return
        }

        // Reached only when operateModel equals neither mode string.
        val searchKeyWordV2 = filterBySearchKeyWord(searchKeyWord)

        if (!TextUtils.isEmpty(searchKeyWordV2)) {
            when (KdsRuntimeState.operateModel) {
                ORDER_MODE -> {
                    when (KdsRuntimeState.orderShowType) {
                        1 -> {
                            allOrders.addAll(loadedOrders.filter {
                                it.numberName.contains(searchKeyWordV2, ignoreCase = true)
                            })
                        }
                        2 -> {
                            storeOrders.addAll(loadedOrders.filter {
                                it.numberName.contains(searchKeyWordV2, ignoreCase = true) && it.isStoreOrderTypeV2
                            })
                            takeOutOrders.addAll(loadedOrders.filter {
                                it.numberName.contains(searchKeyWordV2, ignoreCase = true) && it.isTakeOutOrderTypeV2
                            })
                        }
                    }
                }
            }
        } else {
            when (targetView) {
                binding.allDishTv -> {
                    when (KdsRuntimeState.operateModel) {
                        ORDER_MODE -> {
                            when (KdsRuntimeState.orderShowType) {
                                1 -> {
                                    allOrders.addAll(loadedOrders)
                                }
                                2 -> {
                                    storeOrders.addAll(loadedOrders.filter { it.isStoreOrderTypeV2 })
                                    takeOutOrders.addAll(loadedOrders.filter { it.isTakeOutOrderTypeV2 })
                                }
                            }
                        }
                    }
                }
                else -> when (targetView.id) {
                    R.id.status_chao_ll -> {
                        val time = timeOutWarnTime
                        when (KdsRuntimeState.operateModel) {
                            ORDER_MODE -> {
                                when (KdsRuntimeState.orderShowType) {
                                    1 -> {
                                        allOrders.addAll(loadedOrders.filter { it.isTimeOutWarnV2InFood(time) })
                                    }
                                    2 -> {
                                        storeOrders.addAll(loadedOrders.filter { it.isTimeOutWarnV2InFood(time) && it.isStoreOrderTypeV2 })
                                        takeOutOrders.addAll(loadedOrders.filter { it.isTimeOutWarnV2InFood(time) && it.isTakeOutOrderTypeV2 })
                                    }
                                }
                            }
                        }
                    }
                    R.id.status_deng_ll -> {
                        when (KdsRuntimeState.operateModel) {
                            ORDER_MODE -> {
                                when (KdsRuntimeState.orderShowType) {
                                    1 -> {
                                        allOrders.addAll(loadedOrders.filter { order ->
                                            order.productItems.any { isItemFinished(it) }
                                        })
                                    }
                                    2 -> {
                                        storeOrders.addAll(loadedOrders.filter { order ->
                                            order.productItems.any { isItemFinished(it) } && order.isStoreOrderTypeV2
                                        })
                                        takeOutOrders.addAll(loadedOrders.filter { order ->
                                            order.productItems.any { isItemFinished(it) } && order.isTakeOutOrderTypeV2
                                        })
                                    }
                                }
                            }
                        }
                    }
                    R.id.status_jia_ll -> {
                        when (KdsRuntimeState.operateModel) {
                            ORDER_MODE -> {
                                when (KdsRuntimeState.orderShowType) {
                                    1 -> {
                                        allOrders.addAll(loadedOrders.filter { order ->
                                            order.productItems.any { it.isChaseProduct }
                                        })
                                    }
                                    2 -> {
                                        storeOrders.addAll(loadedOrders.filter { order ->
                                            order.productItems.any { it.isChaseProduct } && order.isStoreOrderTypeV2
                                        })
                                        takeOutOrders.addAll(loadedOrders.filter { order ->
                                            order.productItems.any { it.isChaseProduct } && order.isTakeOutOrderTypeV2
                                        })
                                    }
                                }
                            }
                        }
                    }
                    R.id.status_cui_ll -> {
                        when (KdsRuntimeState.operateModel) {
                            ORDER_MODE -> {
                                when (KdsRuntimeState.orderShowType) {
                                    1 -> {
                                        allOrders.addAll(loadedOrders.filter { order ->
                                            order.productItems.any { it.isQuickProduct }
                                        })
                                    }
                                    2 -> {
                                        storeOrders.addAll(loadedOrders.filter { order ->
                                            order.productItems.any { it.isQuickProduct } && order.isStoreOrderTypeV2
                                        })
                                        takeOutOrders.addAll(loadedOrders.filter { order ->
                                            order.productItems.any { it.isQuickProduct } && order.isTakeOutOrderTypeV2
                                        })
                                    }
                                }
                            }
                        }
                    }
                    R.id.status_qi_ll -> {
                        when (KdsRuntimeState.operateModel) {
                            ORDER_MODE -> {
                                when (KdsRuntimeState.orderShowType) {
                                    1 -> {
                                        allOrders.addAll(loadedOrders.filter { order ->
                                            order.productItems.any { it.state == 6 }
                                        })
                                    }
                                    2 -> {
                                        storeOrders.addAll(loadedOrders.filter { order ->
                                            order.productItems.any { it.state == 6 } && order.isStoreOrderTypeV2
                                        })
                                        takeOutOrders.addAll(loadedOrders.filter { order ->
                                            order.productItems.any { it.state == 6 } && order.isTakeOutOrderTypeV2
                                        })
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        refreshViewsByMode()
    }

    /**
     * Name of the current process: from the shown list, then from the database, then a generic
     * label.
     */
    private fun getCurrentProcessName(): String {
        return processes.firstOrNull { it.uid == currentProcessUid }?.name
            ?: SyncRestaurantKdsProcessDao.query("isDeleted=?", arrayOf("0"))
                .firstOrNull { it.uid == currentProcessUid }?.name
            ?: "当前工序"
    }

    /**
     * Counts as finished when the item, or any of its merged children, has state 5.
     */
    private fun isItemFinished(item: KitchenProductItem?): Boolean =
        item != null && (item.state == 5 || item.mergedList.orEmpty().any { it.state == 5 })

    private fun hasSplitSourceItems(item: KitchenProductItem): Boolean {
        // Resolve the original item: split record first, then the sort source, then the item itself
        val sourceUid = KitchenProductSplitDao.getSplitExt(item.uid)?.sourceUid
            ?: item.sortSourceUid.takeIf { it > 0L }
            ?: item.uid
        // Any split row for the resolved source means the item has been split.
        return KitchenProductSplitDao.getSplitsBySourceUid(sourceUid).isNotEmpty()
    }

    /**
     * Builds the order cards for a process: it loads the matching items, finds their orders, and
     * lets KitchenOrderFilter attach the items and apply the station rules.
     */
    private fun buildKitchenOrders(processUid: Long, finishedBoard: Boolean): ArrayList<KitchenOrderMo> {
        val items = loadProductItems(processUid, finishedBoard)
        if (items.isEmpty()) {
            return ArrayList()
        }
        // orderUniqueUid is preferred, and orderUid is used when it is not positive; ids that are
        // still not positive are skipped.
        val orderIds = items.mapNotNull { item ->
            val uid = item.orderUniqueUid.takeIf { it > 0L } ?: item.orderUid
            uid.takeIf { it > 0L }
        }.toSet()
        // No matching order gives no cards, even when items exist.
        val orderMap = loadOrdersByUids(orderIds)
        if (orderMap.isEmpty()) {
            return ArrayList()
        }
        val selectedStationUid = KdsSettings.getSelectedStationUid()
        // Without a selected station the constraints are empty and restrict nothing.
        val stationConstraints = if (selectedStationUid > 0) {
            KitchenOrderFilter.StationConstraints(
                restrictedProductUids = loadStationProductUids(selectedStationUid),
                restrictedTableUids = loadStationTableUids(selectedStationUid),
                restrictedChannels = getStationChannelNames(selectedStationUid)
            )
        } else {
            KitchenOrderFilter.StationConstraints()
        }
        return KitchenOrderFilter.filterOrders(
            items = items,
            ordersByUid = orderMap,
            canFinishItem = { item -> matchesProcessState(item, processUid, finishedBoard) },
            productUidFilter = ProductUidFilter(processUid, this),
            stationConstraints = stationConstraints,
            channelSourceMatcher = ChannelSourceMatcher
        )
    }

    /**
     * Sums the item quantities, counting null as zero. Example: 2 and 1.5 sum to 3.5, which
     * dcm2String formats into the total label.
     */
    private fun buildOrderTotalQty(kitchenOrder: KitchenOrderMo): CharSequence {
        var total = BigDecimal.ZERO
        kitchenOrder.productItems.orEmpty().forEach { item ->
            total = total.add(item.qty ?: BigDecimal.ZERO)
        }
        return getString(R.string.order_total_qty, DecimalFormatUtil.dcm2String(total))
    }

    /**
     * Creates the LAN controller with callbacks for connection changes and incoming data, wires
     * the data-layer callbacks that push local changes, and restores the saved role when the
     * setting is on.
     */
    private fun initLanSync() {
        kdsHelper = LanSyncController(this, object : LanSyncController.LanSyncCallback {

            // 同步数据的起始时间：按订单保存天数（至少 1 天）往前推
            private fun sinceDateTime(): String {
                // Example: orderSaveDay 3 gives the date 3 days back followed by " 00:00:00"; a
                // value of 0 or less counts as 1 day.
                return DateUtils.getDayOffsetDate(-KdsRuntimeState.orderSaveDay.coerceAtLeast(1)) + " 00:00:00"
            }

            // Sends the recent order, item and split records over the LAN in one message. It runs
            // on a new thread because it queries and serialises all three tables; clientId appears
            // only in the log.
            private fun sendFullDataToClient(clientId: String) {
                if (!isLanSyncActive()) {
                    AppLog.info("[APP] 未设置主分机，跳过发送全量数据给分机")
                    return
                }
                Thread {
                    try {
                        val since = sinceDateTime()
                        val orders = KitchenOrderMoExtDao.query("dateTime >= ?", arrayOf(since))
                        val products = KitchenProductItemDao.query("dateTime >= ?", arrayOf(since))
                        val splits = KitchenProductSplitDao.query("dateTime >= ?", arrayOf(since))
                        // Nothing is sent when all three tables have no rows in the period.
                        if (orders.isEmpty() && products.isEmpty() && splits.isEmpty()) {
                            AppLog.info("[APP] 主机无需发送数据（最近7天无数据）")
                        } else {
                            val data = KitchenExtStockData()
                            data.kitchenOrderMoExtList = orders
                            data.kitchenProductItemExtList = products
                            data.kitchenProductSplitExtList = splits
                            kdsHelper?.send(JSONObject(GsonUtils.toJson(data)))
                            AppLog.notice("[APP] ✅ 主机发送全量数据给分机 $clientId（最近7天）：订单${orders.size}条，产品${products.size}条，拆分${splits.size}条")
                        }
                    } catch (e: Exception) {
                        AppLog.error("[APP] 主机发送全量数据失败", e)
                    }
                }.start()
            }

            // Client counterpart: pushes the local recent records to the host after connecting.
            private fun sendFullDataToHost() {
                if (!isLanSyncActive()) {
                    AppLog.info("[APP] 未设置主分机，跳过发送全量数据给主机")
                    return
                }
                Thread {
                    try {
                        val since = sinceDateTime()
                        val orders = KitchenOrderMoExtDao.query("dateTime >= ?", arrayOf(since))
                        val products = KitchenProductItemDao.query("dateTime >= ?", arrayOf(since))
                        val splits = KitchenProductSplitDao.query("dateTime >= ?", arrayOf(since))
                        if (orders.isEmpty() && products.isEmpty() && splits.isEmpty()) {
                            AppLog.info("[APP] 分机无需发送数据（最近7天无数据）")
                        } else {
                            val data = KitchenExtStockData()
                            data.kitchenOrderMoExtList = orders
                            data.kitchenProductItemExtList = products
                            data.kitchenProductSplitExtList = splits
                            kdsHelper?.send(JSONObject(GsonUtils.toJson(data)))
                            AppLog.notice("[APP] ✅ 分机发送全量数据给主机（最近7天）：订单${orders.size}条，产品${products.size}条，拆分${splits.size}条")
                        }
                    } catch (e: Exception) {
                        AppLog.error("[APP] 分机发送全量数据失败", e)
                    }
                }.start()
            }

            // Replays recent kitchen orders to a newly joined client, one message per order. Only
            // a host in order source mode 1 with LAN sync active does this.
            private fun sendOrderSnapshotToClient(clientId: String) {
                if (!isLanSyncActive()) {
                    AppLog.info("[APP] 未设置主分机，跳过补发订单快照给分机")
                    return
                }
                if (KdsSettings.getFoodOrderSourceMode() != 1) {
                    return
                }
                if (!isRoleMatch(LanSyncRole.HOST)) {
                    return
                }
                Thread {
                    try {
                        val since = sinceDateTime()
                        val orders = KitchenOrderDao.getInstance().query("datetime >= ?", arrayOf(since))
                        if (orders.isEmpty()) {
                            AppLog.info("[APP] 主机无可补发订单快照（since=$since）")
                            return@Thread
                        }

                        AppLog.notice("[APP] ✅ 主机补发订单快照给分机 $clientId：${orders.size}条（since=$since）")
                        val total = orders.size
                        for ((index, orderMo) in orders.withIndex()) {
                            // The copy sent carries the snapshot reason and empties or zeroes
                            // uniqueAppId, kdsLocalName and orderState. If building the JSONObject
                            // fails, the plain serialised order is sent instead.
                            val orderJson = try {
                                val o = JSONObject(GsonUtils.toJson(orderMo))
                                o.put("__lan_sync_reason", snapshotSyncReason)
                                o.put("uniqueAppId", "")
                                o.put("kdsLocalName", "")
                                o.put("orderState", 0)
                                o.toString()
                            } catch (_: Exception) {
                                GsonUtils.toJson(orderMo)
                            }
                            val msg = JSONObject().apply {
                                put("type", orderMessageType)
                                put("kitchenOrderJson", orderJson)
                                put("syncReason", snapshotSyncReason)
                                put("targetClientId", clientId)
                                // seq counts from 1 up to total, so each message carries its place
                                // in the replay.
                                put("seq", index + 1)
                                put("total", total)
                            }
                            kdsHelper?.send(msg)
                            // Messages are spaced 15 ms apart on this worker thread.
                            SystemClock.sleep(15)
                        }
                    } catch (e: Exception) {
                        AppLog.error("[APP] 主机补发订单快照失败", e)
                    }
                }.start()
            }

            // Connection failure: every client flag and the retry countdown are cleared, and a
            // host also stops its start poller.
            override fun onConnectionError(reason: String?) {
                AppLog.alert("[APP] 连接异常: $reason")
                clientConnected = false
                clientReconnecting = false
                clientRetrying = false
                clientConnecting = false
                nextRetrySec = 0
                val isHost = KdsSettings.getLanSyncRole() == LanSyncRole.HOST.name
                if (isHost) {
                    hostActive = false
                    if (hostStartPoller != null) {
                        delayHandler.removeCallbacks(hostStartPoller!!)
                    }
                    hostStartPoller = null
                }

                runOnUiThread {
                    // The kind of failure is read from the reason text: no host found, or a host
                    // or role already present.
                    val isNoHost = reason != null && (reason.contains("未发现主机") || reason.contains("未检测到主机"))
                    val isExisting = reason != null && (reason.contains("检测到已有主机") || reason.contains("检测到局域网中已有主机") ||
                                     reason.contains("当前已是") || reason.contains("当前设备已是") || reason.contains("正在连接中"))

                    val tip = DialogOperateTip.create(baseActivity)
                    tip.show()

                    val msg: String = when {
                        isNoHost -> getString(R.string.kds_host_not_found_manual_input_tip)
                        isExisting && reason != null -> reason
                        else -> reason ?: "连接异常，请重试"
                    }
                    tip.setContentText(msg)

                    // Only the no-host case offers manual IP entry on the confirm button.
                    if (isNoHost) {
                        tip.setConfirmText(getString(R.string.kds_manual_input_ip))
                        tip.setOnConfirmListener(getManualHostIpCallback())
                    }
                    hideLoading()
                    updateLanStatus()
                    operateDialog?.updateConnectionState(clientConnected, clientReconnecting, clientRetrying, clientConnecting)
                }
            }

            // Incoming LAN message. It is tried as a control message, then as a forwarded kitchen
            // order, and otherwise parsed as a batch of order, item and split records.
            override fun onMessage(json: String) {
                try {
                    AppLog.debug("[APP] 收到消息(len=" + json.length + ")")
                    // A message that is not a JSON object, or fails here, falls through to the
                    // record batch parsing.
                    try {
                        val obj = JSONObject(json)
                        if (controlMessageType == obj.optString("type")) {
                            dispatchJsonMessage(obj)
                            return
                        }
                        if (obj.optString("type") == orderMessageType) {
                            // The order JSON is read from kitchenOrderJson, else from payload; an
                            // empty result ends handling.
                            val payload = obj.optString("kitchenOrderJson").takeIf { it.isNotEmpty() }
                                ?: obj.optString("payload")
                            if (payload.isNotEmpty()) {
                                // 补发的快照在本地已存在时不再重复处理
                                if (obj.optString("syncReason") == snapshotSyncReason) {
                                    try {
                                        val mo = GsonUtils.getGson().fromJson(payload, KitchenOrderMo::class.java)
                                        // A replayed order whose markNo and uid already exist
                                        // locally is ignored; a parse failure here still hands the
                                        // payload on.
                                        if (mo != null && KitchenOrderDao.getInstance().exists(mo.markNo, mo.uid)) {
                                            AppLog.info("[APP] 快照补发：本地已存在，忽略 uid=" + mo.uid + ", markNo=" + mo.markNo)
                                            return
                                        }
                                    } catch (_: Exception) {
                                    }
                                }
                                // The payload goes to KitchenOrderReceiver with 11 as its second
                                // argument.
                                KitchenOrderReceiver.getInstance(baseActivity).handleOrderJson(payload, 11)
                            }
                            return
                        }
                    } catch (_: Exception) {
                    }

                    val data = GsonUtils.getGson().fromJson(json, KitchenExtStockData::class.java)
                    if (data == null) {
                        AppLog.warn("[APP] JSON解析结果为空: $json")
                        return
                    }
                    AppLog.debug("[APP] 消息摘要：orders=${data.kitchenOrderMoExtList?.size ?: 0}, products=${data.kitchenProductItemExtList?.size ?: 0}, splits=${data.kitchenProductSplitExtList?.size ?: 0}")
                    var changed = false

                    // The local table is loaded once and indexed by uid. An unknown remote order
                    // is always taken; for a known one the newer dateTime wins, a blank local time
                    // loses, and a blank remote time keeps the local copy.
                    if (!data.kitchenOrderMoExtList.isNullOrEmpty()) {
                        val localOrders = KitchenOrderMoExtDao.query(null, null)
                        val localOrderMap = localOrders.associateBy { it.uid }

                        val ordersToUpdate = mutableListOf<KitchenOrderMoExt>()
                        for (remoteOrder in data.kitchenOrderMoExtList!!) {
                            val localOrder = localOrderMap[remoteOrder.uid]
                            if (localOrder == null) {
                                ordersToUpdate.add(remoteOrder)
                            } else {
                                val remoteTime = remoteOrder.dateTime
                                val localTime = localOrder.dateTime
                                // 本地无时间时覆盖；远程无时间时保留本地；否则远程较新才覆盖
                                val shouldUpdate = if (localTime.isNullOrBlank()) {
                                    true
                                } else if (remoteTime.isNullOrBlank()) {
                                    false
                                } else {
                                    // dateTime values are compared as strings, so newer means
                                    // lexicographically greater. An older remote record with a
                                    // different v2_state is logged as skipped.
                                    val newer = remoteTime > localTime
                                    if (!newer && remoteOrder.v2_state != localOrder.v2_state) {
                                        logSyncSkipped("order", remoteOrder.uid, remoteOrder.v2_state, localOrder.v2_state, remoteTime, localTime)
                                    }
                                    newer
                                }

                                if (shouldUpdate) {
                                    ordersToUpdate.add(remoteOrder)
                                }
                            }
                        }

                        if (ordersToUpdate.isNotEmpty()) {
                            AppLog.info("[APP] 更新 ${ordersToUpdate.size} 条订单数据（冲突解决后）")
                            // Accepted orders are written to the order ext table and to the
                            // kitchen order table.
                            KitchenOrderMoExtDao.insertAll(ordersToUpdate)
                            KitchenOrderDao.getInstance().update(ordersToUpdate)
                            changed = true
                        } else {
                            AppLog.info("[APP] 订单数据无需更新（本地数据已是最新）")
                        }
                    }

                    // Items follow the same rule; accepted items are written and their v2 states
                    // applied through KitchenItemManager.
                    if (!data.kitchenProductItemExtList.isNullOrEmpty()) {
                        val localItems = KitchenProductItemDao.query(null, null)
                        val localItemMap = localItems.associateBy { it.uid }

                        val itemsToUpdate = mutableListOf<KitchenProductItemExt>()
                        for (remoteItem in data.kitchenProductItemExtList!!) {
                            val localItem = localItemMap[remoteItem.uid]
                            if (localItem == null) {
                                itemsToUpdate.add(remoteItem)
                            } else {
                                val remoteTime = remoteItem.dateTime
                                val localTime = localItem.dateTime
                                val shouldUpdate = if (localTime.isNullOrBlank()) {
                                    true
                                } else if (remoteTime.isNullOrBlank()) {
                                    false
                                } else {
                                    val newer = remoteTime > localTime
                                    if (!newer && remoteItem.v2_state != localItem.v2_state) {
                                        logSyncSkipped("product", remoteItem.uid, remoteItem.v2_state, localItem.v2_state, remoteTime, localTime)
                                    }
                                    newer
                                }

                                if (shouldUpdate) {
                                    itemsToUpdate.add(remoteItem)
                                }
                            }
                        }

                        if (itemsToUpdate.isNotEmpty()) {
                            AppLog.info("[APP] 更新 ${itemsToUpdate.size} 条产品数据（冲突解决后）")
                            KitchenProductItemDao.insertAll(itemsToUpdate)
                            KitchenItemManager.getInstance().updateV2States(itemsToUpdate)
                            changed = true
                        } else {
                            AppLog.info("[APP] 产品数据无需更新（本地数据已是最新）")
                        }
                    }

                    // Splits are compared per sourceUid group, and a group is replaced as a whole.
                    if (!data.kitchenProductSplitExtList.isNullOrEmpty()) {
                        val localSplits = KitchenProductSplitDao.query(null, null)
                        val localSplitMap = localSplits.associateBy { it.splitUid }

                        // ✅ 按 sourceUid 分组远程拆分数据
                        val remoteSplitsBySource = data.kitchenProductSplitExtList!!.groupBy { it.sourceUid }

                        var updatedGroups = 0
                        // ✅ 遍历每个 sourceUid 组，决定是否需要更新
                        for ((sourceUid, remoteSplits) in remoteSplitsBySource) {
                            // 检查这个 sourceUid 对应的拆分项是否需要更新
                            val needUpdate = remoteSplits.any { remoteSplit ->
                                val localSplit = localSplitMap[remoteSplit.splitUid]
                                if (localSplit == null) {
                                    true
                                } else {
                                    val remoteTime = remoteSplit.dateTime
                                    val localTime = localSplit.dateTime
                                    if (localTime.isNullOrBlank()) {
                                        true
                                    } else if (remoteTime.isNullOrBlank()) {
                                        false
                                    } else {
                                        remoteTime > localTime
                                    }
                                }
                            }

                            // ✅ 或者远程数据量与本地不一致，也需要同步
                            val shouldSync = needUpdate || (remoteSplits.size != localSplits.count { it.sourceUid == sourceUid })

                            // A group is replaced when any remote split is new or newer, or when
                            // the group sizes differ. Example: the remote side has 2 splits for a
                            // source that has 3 locally; the sizes differ, and the 2 remote rows
                            // replace all 3.
                            if (shouldSync) {
                                KitchenProductSplitDao.replaceBySource(sourceUid, remoteSplits)
                                updatedGroups++
                                changed = true
                            }
                        }

                        if (updatedGroups > 0) {
                            // Marks the lists as needing the second-stage refresh after split
                            // changes.
                            isListLoading = true
                            AppLog.info("[APP] 更新 $updatedGroups 组拆分数据（冲突解决后）")
                        } else {
                            AppLog.info("[APP] 拆分数据无需更新（本地数据已是最新）")
                        }
                    }

                    // Any change schedules a reload 300 ms later; a later message within that
                    // window replaces it, so a burst of messages leads to one reload.
                    if (changed) {
                        if (pendingRefreshTask != null) {
                            mainHandler.removeCallbacks(pendingRefreshTask!!)
                        }
                        pendingRefreshTask = Runnable {
                            onSyncStopped()
                            // When the reload follows a connect (isSyncing) or a split change, a
                            // mainHelper refresh is posted 350 ms later, and it only runs while
                            // the activity is in the foreground.
                            if (isSyncing || isListLoading) {
                                isSyncing = false
                                isListLoading = false
                                if (refreshRunnable != null) {
                                    mainHandler.removeCallbacks(refreshRunnable!!)
                                }
                                refreshRunnable = Runnable {
                                    try {
                                        if (isForeground()) {
                                            mainHelper.refresh()
                                        }
                                    } catch (_: Throwable) {
                                    }
                                    refreshRunnable = null
                                }
                                mainHandler.postDelayed(refreshRunnable!!, 350L)
                            }
                        }
                        mainHandler.postDelayed(pendingRefreshTask!!, 300L)
                    }
                } catch (e: Exception) {
                    // Long messages are cut to 512 characters in the error log.
                    val preview = if (json.length > 512) (json.substring(0, 512) + "...(truncated)") else json
                    AppLog.error("[APP] 处理消息异常, len=${json.length}, prefix=$preview", e)
                }
            }

            // Records the attempt number and delay and shows the retrying state.
            override fun onRetryScheduled(attempt: Int, nextRetrySec: Int) {
                clientConnected = false
                clientConnecting = false
                clientReconnecting = false
                clientRetrying = true
                retryAttempt = attempt
                this@MainFoodActivity.nextRetrySec = nextRetrySec

                runOnUiThread {
                    updateLanStatus()
                    operateDialog?.updateConnectionState(clientConnected, clientReconnecting, clientRetrying, clientConnecting)
                }
            }

            // Connected as a client: the flags are set, and the local records are pushed to the
            // host 1 s later.
            override fun onConnectedToHost(host: String) {
                AppLog.notice("[APP] 已连接主机: $host")
                clientConnected = true
                clientReconnecting = false
                clientRetrying = false
                clientConnecting = false
                nextRetrySec = 0
                // isSyncing makes the next changed data message also trigger the second-stage
                // refresh.
                isSyncing = true
                mainHandler.postDelayed({
                    sendFullDataToHost()
                }, 1000L)

                runOnUiThread {
                    hideLoading()
                    showToast("已成功连接到主机")
                    updateLanStatus()
                    operateDialog?.updateConnectionState(clientConnected, clientReconnecting, clientRetrying, clientConnecting)
                }
            }

            // Lost connection; the client is shown as reconnecting until another callback changes
            // the flags.
            override fun onClientDisconnected() {
                AppLog.alert("[APP] 分机连接断开，正在重连...")
                clientConnected = false
                clientReconnecting = true
                clientRetrying = false
                clientConnecting = false
                nextRetrySec = 0
                runOnUiThread {
                    updateLanStatus()
                    operateDialog?.updateConnectionState(clientConnected, clientReconnecting, clientRetrying, clientConnecting)
                }
            }

            // This device is now the host. A new HostStartPoller replaces any earlier one and
            // starts 200 ms later.
            override fun onBecameHost() {
                AppLog.notice("[APP] 本机成为主机")
                hostActive = true
                clientConnected = false
                clientReconnecting = false

                runOnUiThread {
                    hideLoading()
                    updateLanStatus()
                }

                if (hostStartPoller != null) {
                    delayHandler.removeCallbacks(hostStartPoller!!)
                }
                hostPollCount = 0
                hostStartPoller = HostStartPoller(this@MainFoodActivity)
                delayHandler.postDelayed(hostStartPoller!!, 200L)
            }

            // Shows the connecting state; the other client flags are cleared.
            override fun onConnectingToHost(host: String) {
                clientConnected = false
                clientReconnecting = false
                clientRetrying = false
                clientConnecting = true
                nextRetrySec = 0
                runOnUiThread {
                    updateLanStatus()
                    operateDialog?.updateConnectionState(clientConnected, clientReconnecting, clientRetrying, clientConnecting)
                }
            }

            // A joining client gets the order snapshot (host in source mode 1 only), then the
            // recent records, then, 300 ms later, the display settings through reasonChanged.
            override fun onClientJoined(clientId: String) {
                if (KdsSettings.getFoodOrderSourceMode() == 1 && isLanSyncActive() && isRoleMatch(LanSyncRole.HOST)) {
                    sendOrderSnapshotToClient(clientId)
                }
                sendFullDataToClient(clientId)
                AppLog.notice("[APP] 主机向分机 $clientId 发送全量数据(ext)")
                mainHandler.postDelayed({
                    reasonChanged("client_join")
                }, 300L)
            }
        })
        // Local changes to order, item and split records are pushed to the LAN through these
        // callbacks.
        KdsRuntimeState.orderExtCallback = KitchenOrderMoExtCallback { list -> sendOrderExtData(list) }
        KdsRuntimeState.productItemExtCallback = KitchenProductItemExtCallback { list -> sendProductExtData(list) }
        KdsRuntimeState.productSplitExtCallback = KitchenProductSplitExtCallback { list -> sendSplitExtData(list) }
        updateLanStatus()

        binding.regHostClientTv.setOnClickListener { view ->
            showOperateDialog(view)
        }

        // With the setting off, every LAN flag is cleared and the controller released; release
        // errors are ignored.
        if (KdsSettings.isOpenHostClientSetting()) {
            restoreLastRole()
        } else {
            hostActive = false
            clientConnected = false
            clientRetrying = false
            clientConnecting = false
            clientReconnecting = false
            retryAttempt = 0
            nextRetrySec = 0
            try {
                kdsHelper?.release()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Station refresh after a station change event; skipped until binding and mainHelper exist.
     */
    private fun refreshStationGrid() {
        if (isReady()) {
            Logger.getInstance().log("TYPE_TYPE_REFRESH_RESTAURANT_KDS_STATION 触发 refreshGrid()")
            onSyncStopped()
            refreshStationName()
        }
    }

    private fun onAllDishTvClick(view: View) {
        // 点击"全部"，如有多个 process 则显示选择面板
        if (finishPanelShown && processes.size > 1) {
            showFinishProcessPicker(binding.allDishTv2)
        }
    }

    /**
     * Example: a total of 5 with 2 finished gives 3.
     */
    private fun formatRemainQty(finishQty: Int, totalQty: BigDecimal): CharSequence {
        val remain = totalQty.subtract(BigDecimal(finishQty))
        return DecimalFormatUtil.dcm2String(remain)
    }

    /**
     * Pushes changed order records; nothing is sent unless LAN sync is active.
     */
    private fun sendOrderExtData(list: List<KitchenOrderMoExt>) {
        if (!isLanSyncActive()) {
            AppLog.log("[APP] 未设置主分机，跳过发送订单数据")
            return
        }
        val data = KitchenExtStockData()
        data.setKitchenOrderMoExtList(list)
        kdsHelper?.send(JSONObject(GsonUtils.toJson(data)))
    }

    private fun reloadMainData() {
        mainHelper.refreshGrid()
    }

    /**
     * Picks the text, icon and background of the LAN pill from the saved role and the connection
     * flags.
     */
    internal fun updateLanStatus() {
        val role = try {
            // An unknown saved role counts as NONE.
            LanSyncRole.valueOf(KdsSettings.getLanSyncRole())
        } catch (e: Exception) {
            LanSyncRole.NONE
        }
        when (role) {
            LanSyncRole.HOST -> {
                val isOnline = kdsHelper?.isHostOnline == true
                if (isOnline) {
                    updateHostClientButton("主机在线",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_host_online_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_host_online)
                } else if (connectFailed) {
                    updateHostClientButton("主机启动中...",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_host_online_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_host_online)
                } else {
                    updateHostClientButton("主机离线",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_host_online_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_host_online)
                }
            }
            LanSyncRole.CLIENT -> {
                // Client states are checked in priority order: connected, connecting, retrying,
                // reconnecting, else failed.
                if (clientConnected) {
                    updateHostClientButton("连接成功",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_client_online_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_client_ok)
                } else if (clientConnecting) {
                    updateHostClientButton("正在连接主机...",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_client_offline_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_client_offline)
                } else if (clientRetrying) {
                    // While retrying, a positive activeFilterIndex is shown as seconds until the
                    // next attempt; otherwise a searching text is shown.
                    val searchText = if (activeFilterIndex > 0) {
                        "未发现主机，${activeFilterIndex}s后重试"
                    } else {
                        "正在搜索主机..."
                    }
                    updateHostClientButton(searchText,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_client_offline_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_client_offline)
                } else if (clientReconnecting) {
                    updateHostClientButton("分机断开，正在重连...",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_client_offline_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_client_offline)
                } else {
                    updateHostClientButton("连接失败，请确认主机",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_client_offline_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_client_offline)
                }
            }
            LanSyncRole.NONE -> {
                updateHostClientButton("未设置主分机",
                    cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_machine_un_set_white,
                    cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_unset)
            }
            else -> {
            }
        }
    }

    // 复制出一份只含打印数量的菜品
    private fun createPrintItem(sourceItem: KitchenProductItem, printQty: Int): KitchenProductItem? {
        if (printQty <= 0) {
            return null
        }
        // A failed clone gives no print item. Part-finish and merge fields are cleared so the copy
        // prints as a single dish with exactly printQty.
        val item = sourceItem.clone() ?: return null
        item.setQty(BigDecimal.valueOf(printQty.toLong()))
        item.setPartFinishQty(0)
        item.setMergedMain(false)
        item.setMergedList(null)
        return item
    }

    // 合并菜品的完成数为各子项完成数之和，且不超过总数
    private fun getFinishQty(item: KitchenProductItem): Int {
        if (!item.isMergedMain) {
            return clampPartFinishQty(item)
        }
        // Example: a total of 6 with children part-finished 2 and 5 sums to 7, which is capped at
        // 6.
        val totalQty = getTotalQty(item).toInt().coerceAtLeast(0)
        val mergedList = item.mergedList
        var finishQty = 0
        if (mergedList != null) {
            for (child in mergedList) {
                finishQty += clampPartFinishQty(child)
            }
        }
        return finishQty.coerceIn(0, totalQty)
    }

    /**
     * Pushes changed item records; nothing is sent unless LAN sync is active.
     */
    private fun sendProductExtData(list: List<KitchenProductItemExt>) {
        if (!isLanSyncActive()) {
            AppLog.log("[APP] 未设置主分机，跳过发送产品数据")
            return
        }
        val data = KitchenExtStockData()
        data.setKitchenProductItemExtList(list)
        kdsHelper?.send(JSONObject(GsonUtils.toJson(data)))
    }

    /**
     * Opens the finish panel directly when there is a single process, otherwise shows the process
     * picker.
     */
    private fun openProcessPanel(anchorView: View) {
        if (processes.isEmpty()) {
            loadProcessList()
        }
        if (processes.size == 1) {
            showFinishPanel(processes[0].uid)
            return
        }
        showFinishProcessPicker(anchorView)
    }

    // 取出尚未完成的数量作为待打印菜品
    private fun getUnprintedItems(item: KitchenProductItem): List<KitchenProductItem> {
        if (item.isMergedMain) {
            val list = ArrayList<KitchenProductItem>()
            val mergedList = item.mergedList
            if (mergedList != null) {
                for (child in mergedList) {
                    // Each child prints its own remaining quantity. Example: qty 3 with 1
                    // part-finished prints 2; fully finished children give no copy.
                    val qty = child.qty ?: BigDecimal.ZERO
                    val totalQty = qty.toInt().coerceAtLeast(0)
                    val printItem = createPrintItem(child, (totalQty - clampPartFinishQty(child)).coerceAtLeast(0))
                        ?: continue
                    list.add(printItem)
                }
            }
            return list
        }
        // A plain item prints its quantity less what was already part-finished, never below zero.
        val qty = item.qty
        return splitPrintItems(item,
            ((qty ?: BigDecimal.ZERO).toInt().coerceAtLeast(0) - clampPartFinishQty(item)).coerceAtLeast(0))
    }

    // 称重数量：合并菜品取子项之和，否则取称重数，称重商品再取总数
    private fun getDisplayScaleQty(item: KitchenProductItem?): BigDecimal? {
        // Returns null when scale quantities are turned off or there is no item.
        if (item == null || !AppConfig.scaleQtyEnabled) {
            return null
        }
        if (item.isMergedMain) {
            val mergedList = item.mergedList
            if (!mergedList.isNullOrEmpty()) {
                var sum = BigDecimal.ZERO
                var found = false
                // A merged card sums its children's positive scale quantities. Example: children
                // at 0.5 and 1.2 give 1.7; with no positive child it falls back to its own fields.
                for (child in mergedList) {
                    val childQty = getDisplayScaleQty(child)
                    if (childQty != null && childQty > BigDecimal.ZERO) {
                        sum = sum.add(childQty)
                        found = true
                    }
                }
                if (found) {
                    return sum
                }
            }
        }
        val scaleQty = item.scaleQty
        if (scaleQty != null && scaleQty > BigDecimal.ZERO) {
            return scaleQty
        }
        // Without a positive scaleQty, only weighed products fall back to their total quantity.
        if (!isWeighedItem(item)) {
            return null
        }
        val allQty = if (item.isMergedMain) item.mergedItemAllQty else item.qty
        return if (allQty != null && allQty > BigDecimal.ZERO) allQty else null
    }

    /**
     * Pushes changed split records; nothing is sent unless LAN sync is active.
     */
    private fun sendSplitExtData(list: List<KitchenProductSplitExt>) {
        if (!isLanSyncActive()) {
            AppLog.log("[APP] 未设置主分机，跳过发送拆分数据")
            return
        }
        val data = KitchenExtStockData()
        data.setKitchenProductSplitExtList(list)
        kdsHelper?.send(JSONObject(GsonUtils.toJson(data)))
    }

    /**
     * Flattens the remaining-quantity print copies of every item, in item order.
     */
    private fun collectUnprintedItems(items: List<KitchenProductItem>): List<KitchenProductItem> {
        val list = ArrayList<KitchenProductItem>()
        for (item in items) {
            list.addAll(getUnprintedItems(item))
        }
        return list
    }

    /**
     * Merged cards use their combined quantity; null counts as zero.
     */
    private fun getTotalQty(item: KitchenProductItem): BigDecimal {
        return if (item.isMergedMain) {
            item.mergedItemAllQty ?: BigDecimal.ZERO
        } else {
            item.qty ?: BigDecimal.ZERO
        }
    }

    /**
     * Opens the LAN role dialog with the current connection state; create may return null, and
     * then nothing is shown.
     */
    private fun showOperateDialog(view: View) {
        val dialog = KdsOperateDialog.create(mContext)
        operateDialog = dialog
        dialog?.apply {
            setOnDismissListener { onOperateDialogDismiss(it) }
            setLanRoleSwitchCallback(LanRoleSwitchCallback(this@MainFoodActivity))
            show()
            updateStatus(clientConnected, clientReconnecting, clientRetrying, clientConnecting)
        }
    }

    // 按数量把菜品从当前状态移到下一状态，拆分菜品交给源菜品处理
    private fun moveItemQty(item: KitchenProductItem, moveQty: Int, currentState: Int, nextState: Int): Boolean {
        // Nothing to move counts as success.
        if (moveQty <= 0) {
            return true
        }
        val ext = KitchenProductSplitDao.getSplitExt(item.uid)
        // A split row moves quantity within its source's split rows instead of splitting again.
        if (ext != null) {
            return moveProductState(ext.sourceUid, ext.v2_state, moveQty, nextState)
        }
        val qty = item.qty
        val totalQty = (qty ?: BigDecimal.ZERO).toInt().coerceAtLeast(0)
        if (totalQty <= 0) {
            return false
        }
        // An unsplit item gets two split rows. Example: qty 5 moving 2 gives 3 at the current
        // state and 2 at the next. An item whose quantity is 0 cannot be split and returns false.
        saveStateSplits(item.uid,
            linkedMapOf(currentState to (totalQty - moveQty).coerceAtLeast(0), nextState to moveQty))
        return true
    }

    /**
     * A product belongs to a process unless relations are loaded and list other processes for it;
     * a product with no relation belongs to all.
     */
    internal fun isProductInProcess(productUid: Long, processUid: Long): Boolean {
        if (!dataLoaded) {
            return true
        }
        val set = productProcessMap[productUid]
        if (set != null && set.isNotEmpty()) {
            return set.contains(processUid)
        }
        return true
    }

    // 合并菜品按子项顺序分配打印数量
    private fun splitPrintItems(item: KitchenProductItem, printQty: Int): List<KitchenProductItem> {
        // Copies are taken from the children in order until printQty is used up. Example: children
        // of 2 and 3 with printQty 4 give copies of 2 and 2.
        if (printQty <= 0) {
            return ArrayList()
        }
        if (!item.isMergedMain) {
            val printItem = createPrintItem(item, printQty) ?: return ArrayList()
            return mutableListOf(printItem)
        }
        val list = ArrayList<KitchenProductItem>()
        var remaining = printQty
        val mergedList = item.mergedList
        if (mergedList != null) {
            for (child in mergedList) {
                if (remaining <= 0) {
                    continue
                }
                val qty = child.qty ?: BigDecimal.ZERO
                val min = Math.min(remaining, qty.toInt().coerceAtLeast(0))
                val printItem = createPrintItem(child, min) ?: continue
                list.add(printItem)
                remaining -= min
            }
        }
        return list
    }

    /**
     * Unit name from the item, else from the first merged child that has one, else the weighing
     * label for weighed items.
     */
    private fun getUnitName(item: KitchenProductItem?): String {
        if (item == null) {
            return ""
        }
        val unitName = item.productUnitName?.trim()
        if (!unitName.isNullOrEmpty()) {
            return unitName
        }
        if (item.isMergedMain) {
            val mergedList = item.mergedList
            if (mergedList != null) {
                for (child in mergedList) {
                    val childUnitName = getUnitName(child)
                    if (childUnitName.isNotEmpty()) {
                        return childUnitName
                    }
                }
            }
        }
        if (!isWeighedItem(item)) {
            return ""
        }
        return getProductLabel(item.productUid)
    }

    private fun onOperateDialogDismiss(dialog: DialogInterface) {
        operateDialog = null
    }

    // 已完成的菜品在受限情况下不允许再操作
    internal fun checkOperateLimit(productItems: List<KitchenProductItem>): Boolean {
        // Checked only outside the finish panel, for finished items: a web order item is blocked
        // with a dialog, other items only when the limit setting is on. The first blocked item
        // stops the check.
        for (item in productItems) {
            if (!TextUtils.isEmpty(item.webOrderNo) && isSubMode() && isItemFinished(item)) {
                val tip = DialogOperateTip.newInstance(mContext)
                tip.show()
                tip.setTipText(getString(cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.string.deng_jiao_limit))
                return false
            }
            if (KdsSettings.isDengJiaoOperateLimit() && isSubMode() && isItemFinished(item)) {
                showToast(cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.string.deng_jiao_limit)
                Logger.getInstance().log(
                    getString(cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.string.deng_jiao_limit)
                        + ",currentItem:" + item.productExtInfo)
                return false
            }
        }
        return true
    }

    /**
     * 收集指定工序下符合门店产品、桌台、渠道过滤的“桌台+产品”键
     */
    private fun collectStationKeys(
        processUid: Long,
        stationProductUids: Set<Long>,
        stationTableUids: Set<Long>,
        stationChannelCodes: Set<String>
    ): Set<String> {
        // Keys come from the process's in-progress items; a failing load yields no keys.
        val slot = resolveProcessState(processUid, isFinish = false)
        val products = runCatching { loadProcessProducts(processUid, slot, isFinish = false) }.getOrDefault(emptyList())
        if (products.isEmpty()) return emptySet()
        // Order sources are looked up only when channels restrict the station, using the order ids
        // of merged children or of the item itself.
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
        // Products outside the station list are skipped; a merged card adds a key for each
        // matching child.
        val out = HashSet<String>(products.size * 2)
        products.forEach { p ->
            if (stationProductUids.isNotEmpty() && !stationProductUids.contains(p.productUid)) return@forEach
            val merged = runCatching { p.mergedList }.getOrNull()
            if (!merged.isNullOrEmpty()) {
                merged.forEach { mp ->
                    if (mp.tableUid > 0 && mp.productUid > 0 &&
                        matchesStation(mp.tableUid, mp.orderUniqueUid, mp.orderSource, stationTableUids, stationChannelCodes, orderSourceMap)
                    ) {
                        // Keys use buildTableProductKey, the table uid and product uid joined by
                        // '#'.
                        out.add(buildTableProductKey(mp.tableUid, mp.productUid))
                    }
                }
            } else {
                if (p.tableUid > 0 && p.productUid > 0 &&
                    matchesStation(p.tableUid, p.orderUniqueUid, p.orderSource, stationTableUids, stationChannelCodes, orderSourceMap)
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
        trustProvidedItems: Boolean = KdsRuntimeState.operateModel == ORDER_MODE
    ): ArrayList<KitchenProductItem> {
        val items = kitchenOrder.productItems ?: emptyList()
        if (items.isEmpty()) return arrayListOf()

        var pickedProducts: List<KitchenProductItem> = items
        // 只保留本工序已完成的项
        if (onlyFinishProcess && !trustProvidedItems) {
            // Only items this process has finished stay; if none are left, the order shows
            // nothing.
            pickedProducts = pickedProducts.filter { isProcessFinished(it, processUid) }
            if (pickedProducts.isEmpty()) return arrayListOf()
        }

        // 按当前工序的产品映射过滤不属于本工序的产品
        if (dataLoaded && processUid > 0) {
            // With relations loaded, products of other processes are removed.
            pickedProducts =
                pickedProducts.filter { isProductInProcess(it.productUid, processUid) }
        }

        // 门店过滤（只保留本机允许的桌台、渠道和产品）
        val currentStationUid = KdsSettings.getSelectedStationUid()
        if (currentStationUid > 0) {
            val allowedProductsUids = loadStationProductUids(currentStationUid)
            val allowedTableUids = loadStationTableUids(currentStationUid)
            val channelList = getStationChannelNames(currentStationUid)
            // Station rules apply only when at least one station set is non-empty.
            if (allowedProductsUids.isNotEmpty() || allowedTableUids.isNotEmpty() || channelList.isNotEmpty()) {
                if (allowedTableUids.isNotEmpty()) {
                    val stationTableUid = kitchenOrder.tableUid
                    // The table and channel rules reject the whole order; the product rule only
                    // removes items.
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
        // Blank values and non-positive uids are ignored.
        if (uid <= 0) return
        val candidate = dateTime?.trim().orEmpty()
        if (candidate.isEmpty()) return
        val prev = dateTimeByUid[uid].orEmpty()
        if (candidate > prev) dateTimeByUid[uid] = candidate // 字符串比较即可
    }

    /**
     * 完成数量大于 0、开启状态且出单模式为 0 时，判断当前工序之后是否还有下一道工序
     */
    private fun canFinishProduct(item: KitchenProductItem, finishQty: Int): Boolean {
        if (finishQty <= 0) return false
        if (!KdsRuntimeState.openHostClient) return false
        // Source mode must be 0, and a product with no next process cannot transfer.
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
        // Collects the keys of every shown process with a positive uid.
        if (processes.isEmpty()) return emptySet()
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
        // The finished list scans all items at or past the finished state and sorts them newest
        // first; the in-progress list asks for the exact state.
        val items = if (finishedBoard) {
            val finishSlot = resolveProcessState(processUid, isFinish = true)
            KitchenItemManager.getInstance()
                .queryItems(null, null)
                .filter { it.v2_state >= finishSlot }
                .let { sortByDateDesc(it) }
        } else {
            val prepareSlot = resolveProcessState(processUid, isFinish = false)
            KitchenItemManager.getInstance()
                .queryItems("v2_state=?", arrayOf(prepareSlot.toString()))
        }
        return items
    }

    /**
     * Opens the finish panel for a process: it cancels pending countdowns, remembers the previous
     * process, switches the state to finished, and swaps headers and lists.
     */
    private fun showFinishPanel(processUid: Long) {
        cancelUnfinishedTasks(reason = "enterFinishPanel")

        if (processes.isEmpty()) loadProcessList()
        val process = processes.find { it.uid == processUid }
        if (process == null) {
            showToast("暂无工序")
            return
        }
        // lastRefreshTime holds the process uid to restore on leaving. It is only set when nothing
        // is saved, so moving between finished processes keeps the first one.
        if (lastRefreshTime <= 0) lastRefreshTime = currentProcessUid
        currentProcessUid = process.uid

        val dbg = processes.find { it.uid == currentProcessUid }?.name ?: ""
        Logger.getInstance().log("kdsV2 进入完成面板：process=${currentProcessUid}(${dbg}), operateModel=${KdsRuntimeState.operateModel}")

        finishPanelShown = true
        // currentPage now holds the process's finished state.
        currentPage = resolveProcessState(currentProcessUid, isFinish = true)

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
        binding.allDishTv2.visibility = View.VISIBLE
        // A drop-down arrow appears only when there are several processes to pick from.
        binding.allDishTv2.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.v2_ic_side_dish,
            0,
            if (processes.size > 1) R.drawable.v2_ic_down_arrow_white else 0,
            0
        )

        binding.processRv.visibility = View.GONE
        binding.bottomBar.visibility = View.GONE

        updateSearchViews()
        // Reloads the lists for the finished state.
        onSyncStopped()

        // Performs a click on the hidden process tabs.
        binding.processRv.performClick()
    }

    /**
     * 返回判断产品的全局首道工序是否属于当前工序列表的过滤器
     */
    private fun buildProcessFilter(): (Long) -> Boolean {
        // Loads the process list, or only the relation map, when not yet loaded.
        if (processes.isEmpty()) {
            loadProcessList()
        } else if (productProcessMap.isEmpty() && !dataLoaded) {
            loadProcessProductMap()
        }

        // uids of the shown processes with positive ids.
        val selectedUids = processes.mapNotNull { p -> p.uid.takeIf { it > 0 } }.toSet()
        if (selectedUids.isEmpty()) {
            // With no shown process, every product is rejected.
            return { false }
        }

        val allProcesses = SyncRestaurantKdsProcessDao.searchDatas("isDeleted=?", arrayOf("0"))
            .filter { it.uid > 0 }
        val processByUid = allProcesses.associateBy { it.uid }
        // Products without relations count as starting at the process with the lowest sortOrder.
        val defaultProcessUid = allProcesses.minByOrNull { it.sortOrder }?.uid

        return { productUid ->
            val globalFirstUid = resolveFirstProcessUid(
                productUid,
                processByUid,
                defaultProcessUid
            )
            // A product matches when its first process across all processes is one shown here.
            globalFirstUid != null && globalFirstUid in selectedUids
        }
    }

    private fun getFinishedProcessLabel(process: SyncRestaurantKdsProcess?): String {
        val name = process?.name.orEmpty()
        return "已$name"
    }

    /**
     * Scans every kitchen order and keeps those whose uniqueUid was requested, keyed by uniqueUid.
     */
    private fun loadOrdersByUids(orderUids: Set<Long>): Map<Long, KitchenOrderMo> {
        if (orderUids.isEmpty()) return emptyMap()
        return KitchenOrderDao.getInstance()
            .searchDatas(null, null)
            .filter { orderUids.contains(it.uniqueUid) }
            .associateBy { it.uniqueUid }
    }

    /**
     * Lets the user pick which process's finished items to show; a single process opens at once.
     */
    private fun showFinishProcessPicker(anchorView: View) {
        if (processes.isEmpty()) loadProcessList()
        if (processes.isEmpty()) {
            showToast("暂无工序")
            return
        }
        if (processes.size == 1) {
            showFinishPanel(processes[0].uid)
            return
        }

        val list = processes.map { p ->
            getFinishedProcessLabel(p)
        }

        // The labels are built from processes in order, so the picked index maps back onto
        // processes.
        ListPopup.create(
            hostActivity, list,
            { intent -> onProcessSelected(this, intent) },
            null
        ).show(anchorView)
    }

    /**
     * In-progress state of each shown process with a positive uid; the reminder match context uses
     * it.
     */
    private fun collectProcessStates(): Set<Int> {
        if (processes.isEmpty()) {
            loadProcessList()
        }
        return processes.mapNotNull { proc ->
            proc.uid.takeIf { it > 0L }?.let { uid -> resolveProcessState(uid, false) }
        }.toSet()
    }

    /**
     * 按 Tab 过滤商品列表。
     */
    private fun filterItemsByTab(view: View?): List<KitchenProductItem> {
        // Dish-mode tab filter over productList; an unknown or null tab keeps everything.
        return when (view?.id) {
            R.id.status_cui_ll -> productList.filter { it.isQuickProduct }
            R.id.status_chao_ll -> productList.filter { it.isTimeOutWarnV2InFood(timeOutWarnTime) }
            R.id.status_jia_ll -> productList.filter { it.isChaseProduct }
            R.id.status_qi_ll -> productList.filter { it.state == 6 }
            R.id.status_deng_ll -> productList.filter { isItemFinished(it) }
            else -> productList
        }
    }

    /** 单品整体撤回到当前工序 */
    private fun revertItem(currentItem: KitchenProductItem) {
        // Runs only in the finish panel.
        if (!isMainMode()) {
            return
        }

        if (!matchesCurrentState(currentItem)) {
            showProcessFinishedTip(currentItem)
            return
        }

        val revertState = currentItem.v2_state
        // Items matching the card's quantity at its current state are rewritten.
        val revertItems = KitchenItemManager.getInstance()
                .getItemsForQty(currentItem, revertState)

        // 撤回目标为当前工序
        val newState: Int = resolveProcessState(currentProcessUid, false)

        Logger.get().info(
                "kdsV2 单品撤回写库：name=${currentItem.name}, productUid=${currentItem.productUid}"
                        + ", uniqueUid=${currentItem.uniqueUid}, writeCount=${revertItems.size}"
                        + ", processState=$newState, process=$currentProcessUid"
        )

        // Each item's part-finish count is cleared and its state set back to the in-progress state
        // of the current process.
        for (currRevertItem in revertItems) {
            currRevertItem.partFinishQty = 0
            // 写入当前工序的完成状态
            currRevertItem.completeV2State = newState
            KitchenItemManager.getInstance().updateItemWithParent(currRevertItem)
        }

        // 单品撤回上报
        try {
            // Report failures are ignored so the revert still completes.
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

        // The order's state is recomputed from its items, then every list reloads.
        syncOrderStateFromDb(currentItem.orderUid)
        refreshAll()
        Logger.get().info(
                getString(R.string.log_dish_re_back, currentItem.name, DateUtils.getCurrentDateStr())
        )
    }

    /**
     * Predicate over the station products and the positive shown process uids in display order.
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
        // A failing settings read gives an empty role name.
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
            showProcessFinishedTip(currentItem)
            return
        }

        val totalQty = getTotalQty(currentItem).toInt().coerceAtLeast(0)
        val processTargetState = resolveProcessState(currentProcessUid, false)
        // QtyStateCalculator decides the mode and the rows for the revert.
        val calcResult = QtyStateCalculator.calculateReback(
                totalQty, reBackQty, currentItem.v2_state, processTargetState
        )

        // The source uid is taken from the split record, else from a positive sortSourceUid, else
        // from the item.
        val ext = KitchenProductSplitDao.findExt(currentItem.uid)
        val sourceUid = ext?.sourceUid
                ?: currentItem.sortSourceUid.takeIf { it > 0L }
                ?: currentItem.uid
        val splitItems = KitchenProductSplitDao.findBySourceUid(sourceUid)
        val hasSplits = splitItems.isNotEmpty()

        // NONE ends here; FULL without split rows reverts the whole item instead.
        when (calcResult.mode) {
            QtyStateCalculator.RebackMode.NONE -> return
            QtyStateCalculator.RebackMode.FULL -> if (!hasSplits) {
                revertItem(currentItem)
                return
            }
            else -> { }
        }

        // With split rows the quantity moves among them; without, the calculator's rows become new
        // split rows.
        val success = if (hasSplits) {
            moveProductState(sourceUid, currentItem.v2_state, reBackQty, processTargetState)
        } else {
            val stateQtyMap = LinkedHashMap<Int, Int>()
            for (e in calcResult.rows) {
                stateQtyMap[e.state] = e.qty
            }
            saveStateSplits(sourceUid, stateQtyMap)
            true
        }

        // A failed move leaves everything unchanged and reports nothing.
        if (!success) {
            return
        }

        // The order state is recomputed from the source's split rows.
        syncLocalConvertOrderExt(currentItem.orderUid, listOf(sourceUid))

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
        if (secondTipDialog?.isShowing != true) {
            val tip = DialogOperateTip.create(this_)
            tip.show()
            tip.setShowCancelButton(false)
            tip.setTitleText(getString(R.string.exit_app))
            tip.setMessageText(VipStatusChecker.messageOf(this_, status))
            tip.setCallback(object : BasePopupDialog.DialogCallback {
                override fun onResult(data: Intent?) {
                    // The tip has no cancel button. Its result always exits the app.
                    exitApplication()
                }
                override fun onCancel() {
                }
            })
            secondTipDialog = tip
        }
    }

    /** 构建提醒匹配上下文。 */
    private fun buildViewState(): ReminderDispatcher.MatchContext {
        // Builds the station and process context that reminders are matched against.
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
        // Cancels countdowns, then reinitialises 800 ms later.
        cancelUnfinishedTasks("reStart")
        showToast(R.string.restart_ing)
        binding.contentLl.postDelayed(
            { reconnect() },
            800
        )
    }

    /**
     * Dialog to enter the host IP; the hint shows the saved host IP, or the local IP when none is
     * saved.
     */
    internal fun showHostIpDialog() {
        val dialog = Dialog(this, R.style.customerDialog)
        val dialogBinding = DialogKdsHostIpInputBinding.inflate(layoutInflater)
        val localIp = ClickUtil.getLocalIp().orEmpty()
        val currentHostIp = KdsSettings.getLanSyncHostIp().orEmpty().trim()

        dialog.setContentView(dialogBinding.root)
        dialogBinding.hostIpEdit.hint = if (currentHostIp.isEmpty()) localIp else currentHostIp
        dialogBinding.cancelButton.setOnClickListener {
            dismissDialog(dialog)
        }
        dialogBinding.confirmButton.setOnClickListener {
            onHostIpConfirm(dialogBinding, localIp, dialog)
        }
        dialog.show()
    }

    /** 收银清台时清除缓存中的对应单据 */
    private fun handleDeletePendingOrders(actionItem: ActionItem?) {
        if (actionItem == null) {
            return
        }
        // Only this action type, coming from these two source types, is handled; anything else
        // returns.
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
            // Non-positive uids are dropped; a parse failure is only logged.
            val deleteIds = dto?.deletePendingOrderUIds?.filter { it > 0 } ?: emptyList()
            if (deleteIds.isEmpty()) {
                return
            }
            ProtectedOrderStore.removePendingOrders(deleteIds)
            Logger.get().info("KDS缓存收银清台单据：${deleteIds.joinToString(",")}")
        } catch (e: Exception) {
            Logger.get().error("KDS解析收银清台单据失败：${e.message}")
        }
    }

    /** 取商品及其合并项中最晚的时间 */
    private fun getLatestDateTime(item: KitchenProductItem, dateTimeByUid: Map<Long, String>): String {
        // Missing times count as empty strings, so any recorded time wins over them.
        val mainDateTime = dateTimeByUid[item.uid].orEmpty()
        val mergedDateTime = item.mergedList.orEmpty()
            .map { dateTimeByUid[it.uid].orEmpty() }
            .maxOrNull()
            .orEmpty()
        return maxOf(mainDateTime, mergedDateTime)
    }

    //region 工序列表
    private fun initProcessList() {
        loadProcessList()
        val targetUid = currentProcessUid
        if (targetUid > 0) {
            // The stored state follows currentProcessUid.
            val targetPos = resolveProcessState(targetUid, isMainMode())
            if (targetPos != currentPage) {
                currentPage = targetPos
            }
        }
        clearSelectionState()
        val adapter = object : CommonRecyclerViewAdapter<SyncRestaurantKdsProcess>(baseActivity, processes, R.layout.adapter_process) {
            override fun convert(holder: ViewHolder, item: SyncRestaurantKdsProcess, position: Int) {
                val tvName = holder.getTextView(R.id.name_tv)
                val isStation = isMainMode()
                val label = if (isStation) {
                    getFinishedProcessLabel(item)
                } else {
                    getWaitingTitle(item)
                }
                // Each label is followed by its count from productStateMap, or 0 while no count
                // has arrived.
                val number = productStateMap[item.uid] ?: 0
                tvName.text = "$label $number"
                tvName.isActivated = item.uid == currentProcessUid
            }
        }
        processAdapter = adapter
        adapter.setOnItemClickListener { _, _, i ->
            val selectedProcess = processes.getOrNull(i) ?: return@setOnItemClickListener
            val fromUid = currentProcessUid
            val fromName = processes.firstOrNull { it.uid == fromUid }?.name.orEmpty()
            // A change of process is logged and reported as a transfer.
            if (fromUid != selectedProcess.uid) {
                Logger.getInstance().e(
                    "kdsV2 切换工序：" +
                        "$fromUid($fromName) -> " +
                        "${selectedProcess.uid}(${selectedProcess.name}), " +
                        "operateModel=${KdsRuntimeState.operateModel}, " +
                        "showAllFinished=$finishPanelShown"
                )
            }
            currentProcessUid = selectedProcess.uid
            if (fromUid != selectedProcess.uid) {
                uploadProcessTransfer(fromUid, fromName, selectedProcess.uid, selectedProcess.name.orEmpty())
            }
            // 切换后按新工序重算下标
            currentPage = resolveProcessState(currentProcessUid, isMainMode())
            // Selections clear and the lists reload for the new process.
            clearSelectionState()
            onSyncStopped()
        }
        binding.processRv.adapter = processAdapter
        binding.processRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Counts refresh at once.
        scheduleRefresh(0)
    }

    //endregion
    private fun hideLoadingTask() {
        hideLoading()
    }

    private fun dismissDialog(dialog: Dialog) {
        dialog.dismiss()
    }

    /**
     * Returns the state a finished item moves to, not a quantity: the next process's in-progress
     * state, or this process's finished state. Example: sortOrders 2 then 3 give 4; with no next
     * process, 3.
     */
    private fun countTargetQty(currentProcessUid: Long, productUid: Long): Int {
        val currentQty = resolveProcessState(currentProcessUid, true)
        val nextProcess = findNextProcessForProduct(currentProcessUid, productUid)
        return when {
            nextProcess != null -> resolveProcessState(nextProcess.uid, false)
            else -> currentQty
        }
    }

    // 按排序查找该菜品关联的下一道工序，未关联工序时取紧接着的工序
    private fun findNextProcessForProduct(currentProcessUid: Long, productUid: Long): SyncRestaurantKdsProcess? {
        // Without relations, or without a relation for this product, the next process is simply
        // the one at sortOrder + 1.
        if (!dataLoaded) return findNextProcess(currentProcessUid)
        val allowed = productProcessMap[productUid] ?: return findNextProcess(currentProcessUid)
        if (allowed.isEmpty()) return findNextProcess(currentProcessUid)
        val list = SyncRestaurantKdsProcessDao.instance.query("isDeleted=?", arrayOf("0"))
        // A current process missing from the database has no next process.
        val currentProcess = list.firstOrNull { it.uid == currentProcessUid } ?: return null
        val maxSort = list.maxOfOrNull { it.sortOrder } ?: 0
        // Walks the sortOrders after the current one and returns the first that the product
        // belongs to. Example: with sorts 1, 2, 3 and the product in 1 and 3, sort 2 is skipped
        // and 3 returned.
        for (sort in (currentProcess.sortOrder + 1)..maxSort) {
            val next = list.firstOrNull { it.sortOrder == sort } ?: continue
            if (allowed.contains(next.uid)) return next
            if (sort == maxSort) return null
        }
        return null
    }

    /**
     * Moves quantity among a source's split rows and saves them; returns false when there are no
     * rows or nothing changed.
     */
    private fun moveProductState(
        sourceUid: Long,
        operateState: Int,
        moveQty: Int,
        nextState: Int
    ): Boolean {
        val splits = KitchenProductSplitDao.instance.queryBySourceUid(sourceUid)
        if (splits.isEmpty()) {
            return false
        }
        val currentSplits = splits.map { split ->
            QtyStateCalculator.StateQty(split.v2_state, DecimalFormatUtil.toNumber(split.qty).toInt().coerceAtLeast(0))
        }
        val newSplits = QtyStateCalculator.redistributeQty(
            currentSplits, operateState, moveQty, nextState
        )
        if (newSplits == currentSplits) {
            return false
        }
        val stateQtyMap = LinkedHashMap<Int, Int>()
        newSplits.forEach { sq ->
            stateQtyMap[sq.state] = sq.qty
        }
        saveStateSplits(sourceUid, stateQtyMap)
        return true
    }

    /**
     * Validates the typed IP with IpAddressResolver; an invalid entry keeps the dialog open.
     */
    private fun onHostIpConfirm(dialogBinding: DialogKdsHostIpInputBinding, localIp: String, dialog: Dialog) {
        val input = dialogBinding.ipEt.text?.toString()
        val hostIp = IpAddressResolver.resolve(input ?: "", localIp)
        if (hostIp == null) {
            showToast(R.string.text_input_ip_error)
            return
        }
        dialog.dismiss()
        // The flags are reset and manual mode is set, then a connection to the IP starts.
        resetFlags()
        manualHostIp = true
        updateLanStatus()
        operateDialog?.updateMenuState(hostMode, lanEnabled, clientRetrying, manualHostIp)
        showLoading(getString(R.string.kds_connecting_host_loading))
        kdsHelper?.connectHost(hostIp)
    }

    private fun refreshCounters() {
        // Derived lists are cleared before recounting so they do not grow on every refresh. The
        // sources allItems and loadedOrders are left intact.
        allProducts.clear()
        cookingItems.clear()
        categoryProductItems.clear()
        storeOrders.clear()
        takeOutOrders.clear()
        allOrders.clear()
        // nowMs holds timeOutWarnTime, the overtime threshold in minutes.
        val nowMs = timeOutWarnTime
        var quickCount = 0
        var chaoCount = 0
        var jiaCount = 0
        var jiaoCount = 0
        var dengCount = 0
        var storeCount = 0
        var takeoutCount = 0
        var showAllTotal = 0

        // Counts each tab over the source list and fills the board lists that the current display
        // mode uses.
        when (KdsRuntimeState.operateModel) {
            DISH_MODE -> {
                productList.forEach { item ->
                    if (item.isQuickProduct) quickCount++
                    if (item.isTimeOutWarnV2InFood(nowMs)) chaoCount++
                    when {
                        item.isChaseProduct -> {
                            jiaCount++
                        }
                    }
                    if (item.state == 6) jiaoCount++
                    if (isItemFinished(item)) dengCount++
                    val historyType = KdsRuntimeState.dishShowType
                    // Dish show type 1 splits items between the store and take-out boards; types 2
                    // and 3 use one list.
                    if (historyType == 1) {
                        if (item.isStoreOrderType()) {
                            storeCount++
                            allProducts.add(item)
                        }
                        if (item.isTakeOutOrderType()) {
                            takeoutCount++
                            cookingItems.add(item)
                        }
                    } else if (historyType == 2
                        || historyType == 3) {
                        categoryProductItems.add(item)
                    }
                }
                showAllTotal = productList.size
            }
            ORDER_MODE -> {
                val historyType = KdsRuntimeState.orderShowType
                loadedOrders.forEach { order ->
                    if (order.productItems.any { it.isQuickProduct }) quickCount++
                    if (order.isTimeOutWarnV2InFood(nowMs)) chaoCount++
                    if (order.productItems.any { it.isChaseProduct }) jiaCount++
                    if (order.productItems.any { it.state == 6 }) jiaoCount++
                    if (order.productItems.any { isItemFinished(it) }) dengCount++

                    if (historyType == 1) {
                        allOrders.add(order)
                    } else if (historyType == 2) {
                        if (order.isStoreOrderTypeV2()) {
                            storeCount++
                            storeOrders.add(order)
                        }
                        if (order.isTakeOutOrderTypeV2()) {
                            takeoutCount++
                            takeOutOrders.add(order)
                        }
                    }
                }
                showAllTotal = loadedOrders.size
            }
        }

        // Header label: "已" plus the name in the finish panel, otherwise the name with the "完成"
        // suffix, or the bare name.
        val currentProcess = processes.firstOrNull { it.uid == currentProcessUid }
        val processName: String = when {
            currentProcess != null -> {
                if (finishPanelShown) {
                    getFinishedProcessLabel(currentProcess)
                } else {
                    if (isMainMode()) "${currentProcess.name}完成" else currentProcess.name
                }
            }
            else -> ""
        }
        binding.allDishTv.text = "$processName $showAllTotal"
        binding.allDishTv2.text = if (finishPanelShown && processName.isNotEmpty()) {
            "$processName $showAllTotal"
        } else {
            getString(R.string.status_finish_str)
        }
        binding.orderTypeStoreCountTv.text = getString(R.string.count_format, storeCount)
        binding.orderTypeTakeOutCountTv.text = getString(R.string.count_format, takeoutCount)
        binding.statusCuiCountTv.text = "${getString(R.string.state_cui)} $quickCount"
        binding.statusChaoCountTv.text = "${getString(R.string.state_chao)} $chaoCount"
        binding.statusJiaCountTv.text = "${getString(R.string.state_jia)} $jiaCount"
        binding.statusQiCountTv.text = "${getString(R.string.state_jiao_qi)} $jiaoCount"
        binding.statusDengCountTv.text = "${getString(R.string.state_deng)} $dengCount"
    }

    /**
     * Next process by exact sortOrder + 1; a gap in the numbering gives null.
     */
    private fun findNextProcess(currentProcessUid: Long): SyncRestaurantKdsProcess? {
        val current = processes.firstOrNull { it.uid == currentProcessUid } ?: return null
        val allProcesses = SyncRestaurantKdsProcessDao.instance.query(
            "isDeleted=?", arrayOf("0")
        )
        val nextOrder = current.sortOrder + 1
        return allProcesses.firstOrNull { it.sortOrder == nextOrder }
    }

    private fun resetPendingState() {
        cachedStationName = null
        // Long.MIN_VALUE matches no station uid, so the next lookup is not served from the cache.
        cachedStationUid = Long.MIN_VALUE
    }

    /** 按状态保存拆分记录（数量小于等于 0 的状态跳过） */
    private fun saveStateSplits(sourceUid: Long, stateQtyMap: Map<Int, Int>) {
        val currentDateStr = DateUtils.getCurrentDateStr()
        val splitExts = ArrayList<KitchenProductSplitExt>()
        // States are saved in ascending order, skipping non-positive quantities, each row with a
        // new splitUid and the current time.
        for (state in stateQtyMap.keys.sorted()) {
            val qty = stateQtyMap[state]?.coerceAtLeast(0) ?: 0
            if (qty <= 0) continue
            val ext = KitchenProductSplitExt()
            ext.sourceUid = sourceUid
            ext.splitUid = UidUtil.generateUid()
            ext.qty = BigDecimal.valueOf(qty.toLong()).toPlainString()
            ext.v2_state = state
            ext.dateTime = currentDateStr
            splitExts.add(ext)
        }
        KitchenProductSplitDao.saveSplits(sourceUid, splitExts)
    }

    /**
     * 显示菜品合并弹窗
     *
     */
    private fun showMergeDialog(currentItem: KitchenProductItem) {
        // Opens the merged children list. Rows bind through bindProductItem, and the confirm
        // result completes each returned item.
        val dialog = DialogDishMargeList.newInstance(context)
        dialog?.setCurrentItem(currentItem)
        dialog?.setOnBindItem { holder, item, pos ->
            val adapter = mergeDialog?.getAdapter()
            bindProductItem(adapter, holder, item, pos)
        }
        dialog?.setOnItemsCheck { items ->
            checkOperateLimit(items)
        }
        dialog?.setOnItemClick { item ->
            onItemClick(item)
            mergeDialog?.getAdapter()?.notifyDataSetChanged()
        }
        mergeDialog = dialog
        dialog?.setOnDismissListener { di -> onMergeDialogDismissed(this, di) }
        dialog?.show()
        dialog?.setCallback(object : BasePopupDialog.DialogCallback {
            override fun onResult(data: Intent?) {
                val items = data?.getSerializableExtra("items") as? ArrayList<KitchenProductItem>
                items?.forEach { completeItem(it, false) }
            }
            override fun onCancel() {}
        })
    }

    /** 是否可拆单 */
    private fun canSplitItem(item: KitchenProductItem): Boolean {
        // Not in the finish panel, not for weighed items, and only for quantities above 1 that
        // have not reached this process's finished state.
        if (isMainMode()) return false
        if (isWeighedItem(item)) return false
        if (getTotalQty(item) <= BigDecimal.ONE) return false
        val finishSlot = resolveProcessState(currentProcessUid, true)
        return item.v2_state < finishSlot
    }

    /**
     * 按 Tab 类型过滤订单
     * @param view Tab 视图（可为 null）
     * @return 过滤后的订单列表
     */
    private fun filterOrdersByTab(view: View?): List<KitchenOrderMo> {
        val warnTime = timeOutWarnTime
        return when (view?.id) {
            R.id.status_cui_ll -> loadedOrders.filter { order ->
                order.productItems.any { it.isQuickProduct }
            }
            R.id.status_chao_ll -> loadedOrders.filter { order ->
                order.isTimeOutWarnV2InFood(warnTime)
            }
            R.id.status_jia_ll -> loadedOrders.filter { order ->
                order.productItems.any { it.isChaseProduct }
            }
            R.id.status_qi_ll -> loadedOrders.filter { order ->
                order.productItems.any { it.state == 6 }
            }
            R.id.status_deng_ll -> loadedOrders.filter { order ->
                order.productItems.any { isItemFinished(it) }
            }
            else -> loadedOrders
        }
    }

    /** 构建菜品搜索名称与拼音缓存 */
    private fun buildSearchNameCache() {
        // Rebuilt from the current source list. Each product uid gets the names seen on its items
        // plus the catalogue name and pinyin.
        searchNameCache.clear()
        val productItems = when (KdsRuntimeState.operateModel) {
            DISH_MODE -> productList
            ORDER_MODE -> loadedOrders.flatMap { it.productItems.orEmpty() }
            else -> emptyList()
        }
        if (productItems.isEmpty()) return

        val searchNamesByProductUid = mutableMapOf<Long, MutableSet<String>>()
        productItems.forEach { item -> collectSearchNames(item, searchNamesByProductUid) }

        searchNamesByProductUid.forEach { (productUid, names) ->
            if (productUid <= 0L) return@forEach
            val product = runCatching {
                ProductDao.getInstance().queryProductByUid(productUid)
            }.getOrNull()
            product?.name?.trim()?.takeIf { it.isNotEmpty() }?.let { names.add(it) }
            val cachedPinyin = product?.pinyin?.trim().orEmpty()
            searchNameCache[productUid] = ProductSearchNames(
                names = names,
                pinyin = cachedPinyin,
            )
        }
    }

    /** 合并弹窗关闭回调：处理剩余的待确认合并项 */
    private fun onMergeDialogDismissed(activity: MainFoodActivity, di: DialogInterface) {
        // Closing the merge list completes children still counting down and drops the rest from
        // categoryUidList.
        val dialog = activity.mergeDialog
        activity.mergeDialog = null
        val data = dialog?.getCurrentItem()
        val mergedItems = data?.mergedList ?: emptyList()
        mergedItems.forEach { item ->
            if (activity.pendingTasks.containsKey(item.uniqueUid)) {
                activity.cancelPendingTask(item.uniqueUid)
                activity.completeItem(item, false)
            } else {
                activity.categoryUidList.remove(item.uniqueUid)
            }
        }
    }

    /** 是否与当前工序状态匹配 */
    private fun matchesCurrentState(item: KitchenProductItem): Boolean {
        // Always true outside the finish panel or with no process. In the panel, the item's state
        // must equal the finished state exactly.
        return !finishPanelShown ||
                currentProcessUid <= 0L ||
                resolveProcessState(currentProcessUid, true) == normalizeState(item.v2_state)
    }

    /**
     * 获取确认按钮的剩余时间文字
     *
     */
    private fun getCloseTimeText(uniqueUid: Long): String? {
        // Seconds round up. Example: 2400 ms left gives (2400+999)/1000 = 3; with no countdown the
        // result is null.
        confirmDeadlines[uniqueUid]?.let {
            val ms = (it - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
            val seconds = ((ms + 999) / 1000).toInt().coerceAtLeast(0)
            return "确定(${seconds}s)"
        }
        return null
    }

    /** 当前工序是否开启合并 */
    private fun isMergeEnabled(): Boolean {
        // Merging needs both merge flags set to 1.
        val process = findProcessByUid(currentProcessUid)
        return process != null &&
                process.isMergeSameDish == 1 &&
                process.isMergeDifTaste == 1
    }

    /**
     * 刷新全部内容
     *
     */
    internal fun refreshAll() {
        // Reloads the lists, then recounts the process tabs.
        onSyncStopped()
        scheduleRefresh(0L)
    }

    /** 是否可批量拆单 */
    private fun canBatchSplit(item: KitchenProductItem, allowMergedMain: Boolean): Boolean {
        // Splitting requires the kitchen to be ready, a quantity above 1 and canSplitItem; merged
        // cards are accepted only when allowMergedMain is set.
        if (!checkKitchenReady()) return false
        if (!allowMergedMain && item.isMergedMain) return false
        return getTotalQty(item) > BigDecimal.ONE && canSplitItem(item)
    }

    /** 等待栏标题：「待{工序名}」，工序名为空时兜底空串 */
    private fun getWaitingTitle(process: SyncRestaurantKdsProcess?): String {
        val name = process?.name
        return "待" + (name ?: "")
    }

    private fun maybeShowNotice() {
        if (!CategoryConfig.isEnabled()) return
        VipStatusChecker.fetchStatus { updateStatus(it) }
    }

    /** 在 Activity 内显示提示弹窗，防止 Activity 销毁后崩溃 */
    private fun showTipDialog(activity: MainFoodActivity, content: String) {
        // Nothing is shown while the activity is finishing.
        if (activity.isFinishing) return
        val dialog = DialogOperateTip.newInstance(activity.context)
        dialog.show()
        dialog.setTipText(content)
    }

    /** 按 UID 查找工序（优先内存缓存，未命中查 DB） */
    private fun findProcessByUid(processUid: Long): SyncRestaurantKdsProcess? {
        if (processUid <= 0L) return null
        return processes.firstOrNull { it.uid == processUid }
            ?: SyncRestaurantKdsProcessDao.query("isDeleted=?", arrayOf("0"))
                .firstOrNull { it.uid == processUid }
    }

    /** 重置所有状态标志 */
    private fun resetFlags() {
        clientConnected = false
        clientReconnecting = false
        clientRetrying = false
        clientConnecting = false
        // retryAttempt restarts at 1 and the retry display index at 0.
        retryAttempt = 1
        activeFilterIndex = 0
        updateLanStatus()
    }

    /** 提示被拦截的菜品（按菜品与工序去重） */
    private fun showBlockedItemsDialog(blockedItems: List<KitchenProductItem>) {
        // One line per product and state pair. Example: two items of the same dish at state 4
        // produce one line.
        val uniqueItems = mutableListOf<KitchenProductItem>()
        val seenKeys = HashSet<Pair<Long, Int>>()
        blockedItems.forEach { item ->
            val key = item.productUid to normalizeState(item.v2_state)
            if (seenKeys.add(key)) {
                uniqueItems.add(item)
            }
        }

        val blockedProducts = uniqueItems.map { item ->
            BlockedMessageBuilder.BlockedProduct(
                name = item.name,
                processName = findProcessByState(normalizeState(item.v2_state))?.name
            )
        }
        showMessage(
            BlockedMessageBuilder.buildBlockedMessage(
                currentProcessName = getCurrentProcessName(),
                blockedItems = blockedProducts
            )
        )
    }

    /** 非合并主项、非称重菜品且数量为大于 1 的整数 */
    private fun canMergeWhole(item: KitchenProductItem): Boolean {
        if (item.isMergedMain || isWeighedItem(item)) return false
        val totalQty = getTotalQty(item)
        // Example: 3.00 strips to 3 with scale 0 and is accepted; 2.5 has scale 1 and is rejected.
        return totalQty > BigDecimal.ONE &&
                totalQty.stripTrailingZeros().scale() <= 0
    }

    /** 按 v2State 查找工序 */
    private fun findProcessByState(v2State: Int): SyncRestaurantKdsProcess? {
        if (v2State < 0) return null
        // Inverse of resolveProcessState: states 4 and 5 both give sortOrder 3.
        val sortOrder = (if (v2State % 2 == 1) (v2State - 1) / 2 else v2State / 2) + 1
        return processes.firstOrNull { it.sortOrder == sortOrder }
            ?: SyncRestaurantKdsProcessDao.query("isDeleted=?", arrayOf("0"))
                .firstOrNull { it.sortOrder == sortOrder }
    }

    private fun canOperateOrder(): Boolean {
        // Search and the whole-order action need a known mode, no finish panel, no
        // scan-to-complete setting, and a processType other than 4.
        return (KdsRuntimeState.operateModel == DISH_MODE || KdsRuntimeState.operateModel == ORDER_MODE) &&
            !finishPanelShown && !KdsSettings.isNeedScanCompleteProduct() && KdsRuntimeState.processType != 4
    }

    /**
     * Leaves the finish panel and restores the process saved when it opened.
     */
    private fun leaveFinishPanel() {
        // 取消未完成的任务
        cancelUnfinishedTasks("exitFinishPanel")
        // 取出当前已完成工序名称（用于日志）
        val curFinishProcessName = processes.find { it.uid == currentProcessUid }?.name ?: ""
        Logger.debug().log("$logTag 退出完成面板：process=$currentProcessUid($curFinishProcessName), operateModel=${KdsRuntimeState.operateModel}")
        // 退出完成面板
        finishPanelShown = false
        // 恢复进入完成面板前的工序
        if (lastRefreshTime > 0) {
            currentProcessUid = lastRefreshTime
        }
        lastRefreshTime = 0
        if (currentProcessUid > 0) {
            currentPage = resolveProcessState(currentProcessUid, false)
        }
        // 恢复页面显示
        binding.prepareHeader.visibility = View.VISIBLE
        binding.prepareActions.visibility = View.VISIBLE

        binding.finishHeader.visibility = View.GONE
        binding.prepareList.visibility = View.VISIBLE
        binding.finishList.visibility = View.GONE
        binding.prepareToolbar.visibility = View.VISIBLE
        binding.prepareFilter.visibility = View.VISIBLE
        binding.allDishTv2.visibility = View.GONE
        binding.processRv.visibility = View.VISIBLE
        binding.processRv.visibility = View.VISIBLE
        updateStatusText()
        updateSearchViews()
        onSyncStopped()
        // 切换可用工序列表
        binding.processRv.performClick()

    }

    /** 菜品级数量完成弹窗。 */
    internal fun showFinishQtyDialog(item: KitchenProductItem) {
        // Requires a ready kitchen and a splittable item; fast double clicks and blocked items are
        // ignored.
        if (!checkKitchenReady() || !canSplitItem(item)) return
        if (ClickUtil.isFastClick()) return
        if (!checkOperateLimit(listOf(item))) return
        val dialog = ProductFinishQtyDialog.create(activity, mainHelper)
        if (dialog == null) return
        // The process, state and timeout are captured now, so the result applies to the process
        // the dialog was opened for.
        val currentProcessUid = this.currentProcessUid
        val currentPage = this.currentPage
        val timeOutWarnTime = this.timeOutWarnTime
        dialog.item = item
        dialog.show()
        dialog.setCallback(object : BasePopupDialog.DialogCallback {
            override fun onResult(data: Intent?) {
                val decimal = DecimalFormatUtil.toDecimal(data?.getStringExtra("finishQty"))
                // The entered amount adds to what was already finished. Example: a total of 5 with
                // 2 finished; entering 3 gives 5 and completes the whole item, entering 1 marks 3
                // part-finished.
                val finishQty = getFinishQty(item) + decimal.toInt()
                if (isQtyFinished(item, finishQty)) {
                    completeAsWhole(item, currentProcessUid, currentPage, timeOutWarnTime)
                } else {
                    markPartFinish(item, finishQty)
                }
                // The merge list is redrawn now and again on the next main-loop pass.
                val mergeListDialog = mergeDialog
                if (mergeListDialog != null && mergeListDialog.isShowing) {
                    mergeListDialog.getAdapter()?.notifyDataSetChanged()
                }
                mainHandler.post {
                    val mergeListDialog2 = mergeDialog
                    if (mergeListDialog2 != null && mergeListDialog2.isShowing) {
                        mergeListDialog2.getAdapter()?.notifyDataSetChanged()
                    }
                }
            }

            override fun onCancel() {}
        })
    }

    /**
     * Cancels every countdown and clears its bookkeeping.
     */
    private fun cancelPendingTasks() {
        for (runnable in pendingTasks.values) {
            mainHandler.removeCallbacks(runnable)
        }
        pendingTasks.clear()
        confirmDeadlines.clear()
        batchStates.clear()
        cancelRefreshTask()
    }

    /** 菜品级回退数量弹窗，复用 ProductFinishQtyDialog。 */
    private fun showReBackQtyDialog(item: KitchenProductItem) {
        val total = getTotalQty(item)

        val dialog = ProductFinishQtyDialog.create(activity, mainHelper)
        if (dialog == null) return
        dialog.item = item
        dialog.titleResId = R.string.product_re_back_qty_title
        dialog.hintResId = R.string.product_re_back_qty_confirm
        dialog.integerErrorResId = R.string.product_re_back_qty_integer_only
        dialog.exceedErrorResId = R.string.product_re_back_qty_must_less_than_total
        // The dialog returns its amount under "reBackQty"; presetFinishQty starts it at the full
        // quantity.
        dialog.resultKey = "reBackQty"
        dialog.presetFinishQty = total
        dialog.show()
        dialog.setCallback(object : BasePopupDialog.DialogCallback {
            override fun onResult(data: Intent?) {
                val decimal = DecimalFormatUtil.toDecimal(data?.getStringExtra("reBackQty"))
                val backQty = decimal.toInt()
                // 0 或负数不回退
                if (backQty <= 0) return
                revertItemPartial(item, backQty)
            }

            override fun onCancel() {}
        })
    }

    /**
     * Skipped while the process tabs are hidden, as in the finish panel, or when no process is
     * shown.
     */
    private fun scheduleRefresh(delayMs: Long) {
        // 工序标签栏不可见时不刷新
        if (::binding.isInitialized && binding.processRv.visibility != View.VISIBLE) {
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
        // Only this runnable can be pending; a later call cancels it.
        pendingCallback = runnable
        mainHandler.postDelayed(runnable, delayMs)
    }

    private fun cancelPendingTask(uniqueUid: Long) {
        // Cancels one countdown and stops the redraw loop when none remain.
        val runnable = pendingTasks.remove(uniqueUid)
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable)
        }
        confirmDeadlines.remove(uniqueUid)
        batchStates.remove(uniqueUid)
        if (confirmDeadlines.isEmpty()) {
            cancelRefreshTask()
        }
    }

    private fun showProcessFinishedTip(item: KitchenProductItem) {
        val process = findProcessByState(normalizeState(item.v2_state))
        val name = process?.name
        // The toast names the process the item reached, or "后续工序" when it is unknown.
        showToast("该菜品已完成【" + (name ?: "后续工序") + "】，不能从【已" + getCurrentProcessName() + "】撤回")
    }

    private fun checkCustomProcessExists(): Boolean {
        // With no process in the database, setup stops and a tip asks for processes to be
        // configured.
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
        // Latest time per uid over items and splits; a split's time counts for both its own uid
        // and its source.
        val map = HashMap<Long, String>()
        for (ext in KitchenProductItemDao.query(null, null)) {
            putLatestDateTime(map, ext.uid, ext.dateTime)
        }
        for (ext in KitchenProductSplitDao.query(null, null)) {
            putLatestDateTime(map, ext.splitUid, ext.dateTime)
            putLatestDateTime(map, ext.sourceUid, ext.dateTime)
        }
        return map
    }

    /** 按时间倒序排列菜品。 */
    private fun sortByDateDesc(products: List<KitchenProductItem>): ArrayList<KitchenProductItem> {
        // Sorted newest first by the latest time of the card or its merged children.
        val dateTimeByUid = loadProductDateTimes()
        val sorted = products.sortedWith { left, right ->
            getLatestDateTime(right, dateTimeByUid).compareTo(getLatestDateTime(left, dateTimeByUid))
        }
        return ArrayList(sorted)
    }

    private fun clearSearch() {
        // The keyword is cleared only when the setting asks; focus and keyboard are dropped every
        // time.
        if (KdsSettings.isV2ClearSearchAfterPick()) {
            searchKeyword = ""
            if (!TextUtils.isEmpty(binding.keyWordEt.text)) {
                binding.keyWordEt.setText("")
            } else {
                updateSearchViews()
            }
        }
        binding.keyWordEt.clearFocus()
        KeyboardUtil.hideKeyboard(binding.keyWordEt)
    }

    private fun isLanSyncActive(): Boolean {
        // Active when the setting is on and a role other than NONE is saved; errors count as
        // inactive.
        if (!KdsSettings.isOpenHostClientSetting()) {
            return false
        }
        var active = false
        try {
            if (LanSyncRole.valueOf(KdsSettings.getLanSyncRole()) != LanSyncRole.NONE) {
                active = true
            }
        } catch (e: Exception) {
            AppLog.log("[APP] 检查主分机状态失败: " + e.message)
        }
        return active
    }

    private fun cancelUnfinishedTasks(reason: String) {
        // Returns early when nothing is pending; otherwise clears countdowns and picks and
        // redraws.
        if (pendingTasks.isEmpty() && categoryUidList.isEmpty()) {
            return
        }
        try {
            Logger.debug().log("$logTag 取消未完成(3s)任务：reason=$reason, pending=${pendingTasks.size}, pick=${categoryUidList.size}")
        } catch (e: Throwable) {}
        cancelPendingTasks()
        categoryUidList.clear()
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
        // Table rule: with tables configured, the table must be positive and listed.
        if (stationTableUids.isNotEmpty() && (tableUid <= 0 || !stationTableUids.contains(tableUid))) {
            return false
        }
        if (stationChannelCodes.isNotEmpty()) {
            var source = orderSource
            // 优先使用订单记录中的来源
            if (orderUniqueUid > 0) {
                // The source from the order table takes precedence over the item's own.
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
        // State for the current panel: finished in the finish panel, in progress otherwise.
        val effectiveState = resolveProcessState(processUid, isMainMode())
        if (KdsRuntimeState.operateModel == ORDER_MODE) {
            // Order mode counts orders.
            return buildKitchenOrders(processUid, finishPanelShown).size
        }
        val isProductMode = KdsRuntimeState.operateModel == DISH_MODE
        val pendingCount = 0
        val productCount = if (isProductMode) loadProcessProducts(processUid, effectiveState, finishPanelShown).size else 0
        val stationUid = KdsSettings.getSelectedStationUid()
        if (stationUid > 0) {
            val stationProducts = loadStationProductUids(stationUid)
            val stationTables = loadStationTableUids(stationUid)
            val stationChannels = getStationChannelNames(stationUid)
            // With station rules, dish mode counts only the items that pass filterStationProducts.
            if (stationProducts.isNotEmpty() || stationTables.isNotEmpty() || stationChannels.isNotEmpty()) {
                return if (KdsRuntimeState.operateModel == DISH_MODE) {
                    filterStationProducts(
                        loadProcessProducts(processUid, effectiveState, finishPanelShown),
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

    /**
     * One-second loop that redraws countdown rows while any deadline exists.
     */
    private fun startRefreshLoop() {
        // 已经在跑就别再开
        if (refreshLoopTask != null) return
        refreshLoopTask = object : Runnable {
            override fun run() {
                // 如果流程时间 map 都没了，就手动立即停止循环!!!
                if (confirmDeadlines.isEmpty()) {
                    // The loop ends itself once no countdown remains.
                    refreshLoopTask = null
                    return
                }

                // Rows redraw only in dish mode outside the finish panel; show type 2 redraws the
                // whole category board.
                if (KdsRuntimeState.operateModel == DISH_MODE
                    && !isMainMode() && !isMainMode()) {
                    when (KdsRuntimeState.dishShowType) {
                        1 -> {
                            notifyCountdownChanged(mainProductAdapter, allProducts,countdownPosMap)
                            notifyCountdownChanged(cookingAdapter, cookingItems,countdownStartMap)
                        }
                        2 -> {
                            categoryAdapter?.notifyDataSetChanged()
                        }
                        3 -> {
                            notifyCountdownChanged(finishedAdapter,categoryProductItems,countdownEndMap)
                        }
                    }
                }

                // The merge list redraws every second while it is shown.
                if (mergeDialog != null && mergeDialog!!.isShowing) {
                    mergeDialog!!.adapter?.notifyDataSetChanged()
                }


                // ==== 重新调度本轮 ====
                mainHandler.postDelayed(this, 1000L)
            }
        }
        mainHandler.post(refreshLoopTask!!)
    }

    /**
     * Clears the process and station caches so the next use reloads them.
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

    private fun clampPartFinishQty(item: KitchenProductItem): Int {
        // Example: qty 3 with partFinishQty 5 gives 3; -1 gives 0.
        val totalQty = (item.qty ?: BigDecimal.ZERO).toInt().coerceAtLeast(0)
        return item.partFinishQty.coerceIn(0, totalQty)
    }

    private fun checkKitchenReady(): Boolean {
        // With host-client off it is always ready; with it on, part-finish must be enabled.
        if (!KdsRuntimeState.openHostClient) {
            return true
        }
        return KdsSettings.isV2EnablePartFinish()
    }

    private fun scheduleTip(delayMs: Long) {
        // At most one tip is pending.
        if (networkTipRunnable != null) {
            return
        }
        val activity = this
        val runnable = Runnable {
            showNetworkUnavailableTip(activity)
        }
        networkTipRunnable = runnable
        delayHandler.postDelayed(runnable, delayMs)
    }

    /**
     * Starts the saved role: host mode with a loading text, or a client connection.
     */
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
        val savedSelectedProcessUids = KdsSettings.getSelectedProcessUids()
        if (savedSelectedProcessUids.isNotEmpty()) {
            return savedSelectedProcessUids
        }
        if (processes.isEmpty()) {
            return ""
        }
        return processes.joinToString(",") { it.uid.toString() }
    }

    internal fun connectLanHost(searchLoadingText: String) {
        // A saved host IP is connected directly; without one, a host search starts.
        val hostIp = (KdsSettings.getLanSyncHostIp() ?: "").trim()
        resetFlags()
        if (hostIp.isNotEmpty()) {
            AppLog.e("[APP] 检测到已保存主机IP，直接连接主机: $hostIp")
            clientConnecting = true
            updateLanStatus()
            showLoading("正在连接主机，请稍候...")
            kdsHelper?.connectHost(hostIp)
            return
        }
        AppLog.e("[APP] 未保存主机IP，自动搜索主机")
        clientRetrying = true
        updateLanStatus()
        showLoading(searchLoadingText)
        kdsHelper?.searchHost()
    }

    // 数量完成已达整份时，按整份流转（合并主卡则处理未完成的子项）
    private fun completeAsWhole(item: KitchenProductItem, operateProcessUid: Long, operateProductMakeState: Int,
                                operateProcessTimeoutMin: Long) {
        Logger.getInstance().e("kdsV2 数量完成达到整份，改走整份流转：order=" + item.numberName + ", product=" + item.name
                + ", totalQty=" + DecimalFormatUtil.format(getTotalQty(item)) + ", process=" + operateProcessUid)
        if (item.isMergedMain) {
            // A merged card completes each child below the finished state one by one; a plain card
            // completes itself.
            val finishState = resolveProcessState(operateProcessUid, true)
            val children = item.mergedList?.filter { it.v2_state < finishState } ?: emptyList()
            for (child in children) {
                completeItem(child, false, operateProcessUid, operateProductMakeState, operateProcessTimeoutMin)
            }
            return
        }
        completeItem(item, false, operateProcessUid, operateProductMakeState, operateProcessTimeoutMin)
    }

    private fun resolveSourceUid(item: KitchenProductItem): Long {
        // The split record's source first, then a positive sortSourceUid, then the item itself.
        val sourceUid = KitchenProductSplitDao.getBySplitUid(item.uid)?.sourceUid ?: 0L
        if (sourceUid > 0L) {
            return sourceUid
        }
        return if (item.sortSourceUid > 0L) item.sortSourceUid else item.uid
    }

    private fun isProcessFinished(item: KitchenProductItem, processUid: Long): Boolean {
        // Non-positive process uids never count as finished.
        if (processUid <= 0L) {
            return false
        }
        if (!isProductInProcess(item.productUid, processUid)) {
            return false
        }
        val finishState = resolveProcessState(processUid, true)
        return item.v2_state >= finishState
    }

    private fun startKitchenOrderReceiver() {
        // Mode 1 receives orders through KitchenOrderReceiver; any other mode uses takeout polling.
        if (KdsSettings.getFoodOrderSourceMode() == 1) {
            // Mode 1 takes orders from KitchenOrderReceiver; a host forwards each one to its
            // clients.
            adapter = KitchenOrderReceiver.getInstance(context)
            adapter?.start()
            adapter?.setOnKitchenOrderListener(object : KitchenOrderReceiver.KitchenOrderListener {
                override fun onKitchenOrder(kitchenOrderJsonStr: String?) {
                    if (kitchenOrderJsonStr.isNullOrEmpty()) {
                        return
                    }
                    // 主机收到厨房单后转发给分机
                    if (isLanSyncActive() && isRoleMatch(LanSyncRole.HOST)) {
                        val json = JSONObject()
                        // The type literal equals orderMessageType, which clients route to
                        // KitchenOrderReceiver.
                        json.put("type", "pos_kitchen_forward")
                        json.put("kitchenOrderJson", kitchenOrderJsonStr)
                        kdsHelper?.broadcast(json)
                    }
                }
            })
        } else {
            TakeOutPollingService.start(this)
        }
    }

    // 拆分子卡整份完成时，改由 sourceUid 重建
    private fun tryCompleteSplitAsWhole(currentItem: KitchenProductItem, operateProcessUid: Long, finalState: Int): Boolean {
        // Only with host-client on and source mode 0, and only for items that are split rows.
        if (!KdsRuntimeState.openHostClient) {
            return false
        }
        if (KdsSettings.getFoodOrderSourceMode() != 0) {
            return false
        }
        val ext = KitchenProductSplitDao.getBySplitUid(currentItem.uid) ?: return false
        val moveQty = (currentItem.qty ?: BigDecimal.ZERO).toInt().coerceAtLeast(0)
        if (moveQty <= 0) {
            return false
        }
        // The split row's quantity moves within its source; no change means false.
        if (!moveProductState(ext.sourceUid, ext.v2_state, moveQty, finalState)) {
            return false
        }
        currentItem.partFinishQty = 0
        currentItem.setCompleteV2State(finalState)
        syncLocalConvertOrderExt(currentItem.orderUid, listOf(ext.sourceUid))
        Logger.getInstance().e("kdsV2 拆分子卡整份完成改走sourceUid重建：order=" + currentItem.numberName
                + ", product=" + currentItem.name + ", splitUid=" + currentItem.uid + ", sourceUid=" + ext.sourceUid
                + ", moveQty=" + moveQty + ", targetState=" + finalState + ", process=" + operateProcessUid)
        mainHelper.refresh()
        return true
    }

    private fun getStationChannelNames(stationUid: Long): Set<String> {
        // The cached set is returned only when it is for this station and non-empty; otherwise the
        // station row is read and its channel code parsed.
        if (cachedStationUid2 == stationUid && cachedChannelNames.isNotEmpty()) {
            return cachedChannelNames
        }
        val stations = KdsStationTable.query("uid=? AND isDeleted=0", arrayOf(stationUid.toString()))
        if (stations.isNotEmpty()) {
            val channelCode = stations[0].channelCode
            return ChannelCodes.parseChannelNames(channelCode)
        }
        return emptySet()
    }

    // 有拆分记录时看全部拆分是否完成，否则看源商品（查不到则用当前商品）
    private fun isAllSplitsFinished(sourceUid: Long, item: KitchenProductItem, operateProcessUid: Long): Boolean {
        // With split rows, all of them must reach the finished state; otherwise the source item's
        // state, or the item's own, is checked.
        val finishState = resolveProcessState(operateProcessUid, true)
        val splitExts = KitchenProductSplitDao.listBySourceUid(sourceUid)
        if (splitExts.isNotEmpty()) {
            return splitExts.all { it.v2_state >= finishState }
        }
        val sourceItem = KitchenItemManager.getInstance()
            .queryItems("uid=?", arrayOf(sourceUid.toString())).firstOrNull()
        return (sourceItem?.v2_state ?: item.v2_state) >= finishState
    }

    private fun startPeriodicRefresh() {
        // Only when the category config is enabled. It runs once at once, then every 10 minutes.
        if (! CategoryConfig.isEnabled()){
            return
        }

        if (periodicRefreshTask != null) return  // 已经启动就不重复开
        periodicRefreshTask = object : Runnable {
            override fun run() {
                updateStatus(VipService.instance.getStatus())
                // 下次执行
                delayHandler.postDelayed(this, refreshInterval)
            }
        }
        // 立即执行一次
        periodicRefreshTask!!.run()
    }

    /**
     * 操作整单
     */
    internal fun operateWholeOrder(kitchenOrder: KitchenOrderMo, isPrint: Boolean) {
        // Whole-order finish outside the finish panel, whole-order revert inside it; then redraw
        // and optional print.
        val oldOrderState = kitchenOrder.v2_state
        val finishState = resolveProcessState(currentProcessUid, true)
        val backState = resolveProcessState(currentProcessUid, false)

        // 按工序筛选商品
        val filteredItems = filterOrderProducts(kitchenOrder)

        // 筛选结果为空时用全部商品操作（已完成面板除外）
        val operateItems = if (filteredItems.isNotEmpty()) filteredItems else if (isMainMode()) arrayListOf<KitchenProductItem>() else kitchenOrder.productItems ?: arrayListOf<KitchenProductItem>()
        // In the finish panel an empty filtered list means nothing to operate on.
        if (operateItems.isEmpty()) {
            // 无可操作商品，跳过
            return
        }

        // 展开合并项（用于打印）
        val operateProcessItems = collectUnprintedItems(operateItems)

        val usedFallback = filteredItems.isEmpty()
        val currProcessName = processes.firstOrNull { it.uid == currentProcessUid }?.name ?: ""
        Logger.getInstance().info("kdsV2 整单操作开始：order=${kitchenOrder.numberName}, process=$currentProcessUid($currProcessName), isFinishPanel=${isMainMode()}, filteredCount=${filteredItems.size}, operateCount=${operateItems.size}, usedFallbackAllItems=$usedFallback, oldOrderState=$oldOrderState")

        if (isMainMode()) {
            // 已完成面板：整单退回
            val skipped = operateItems.filter { !matchesCurrentState(it) }
            // Any item already past this process blocks the whole revert and is listed.
            if (skipped.isNotEmpty()) {
                showBlockedItemsDialog(skipped)
                return
            }
            for (item in operateItems) {
                item.partFinishQty = 0
                item.completeV2State = backState
                KitchenItemManager.getInstance().updateItemWithParent(item)
            }
            Logger.getInstance().info("kdsV2 整单退回完成：order=${kitchenOrder.numberName}, processState=$backState")
            // 整单退回上报
            try {
                ProcessReport.reportOrderBack(kitchenOrder.uid, kitchenOrder.numberName, currentProcessUid, currProcessName, oldOrderState, backState, operateItems.size, kitchenOrder.datetime, kitchenOrder.isDine)
            } catch (_: Throwable) {
            }
            // 逐项上报
            operateItems.forEach { item ->
                try {
                    ProcessReport.reportItemBack(item.orderUid, item.productUid, item.name, DecimalFormatUtil.formatNumber(item.qty), item.numberName, currentProcessUid, currProcessName, oldOrderState, backState, item.datetime, item.waitMinute, item.isDine)
                } catch (_: Throwable) {
                }
            }
        } else {
            // 排队区/正在做区：整单完成→流转下一工序
            // 找出所有商品中排序最靠前的下一工序
            var nextProcess: SyncRestaurantKdsProcess? = null
            // The next process is the earliest among the items' next processes. Example: items
            // going to sortOrders 3 and 4 all move to the in-progress state of 3.
            operateItems.forEach { item ->
                val np = findNextProcessForProduct(currentProcessUid, item.productUid)
                if (np != null && (nextProcess == null || np.sortOrder < nextProcess!!.sortOrder)) {
                    nextProcess = np
                }
            }
            val hasNextProcess = nextProcess != null
            val finalState = if (hasNextProcess) {
                // 有下一工序：流转到下一工序
                val nextFinishState = resolveProcessState(nextProcess!!.uid, false)
                Logger.getInstance().info("整单 ${kitchenOrder.numberName} 完成工序 ${processes.firstOrNull { it.uid == currentProcessUid }?.name}，自动进入下一个工序 ${nextProcess!!.name}")
                nextFinishState
            } else {
                finishState
            }

            // Only items not yet finished here are reported as completed.
            val autoCompleteItems = operateItems.filter { it.v2_state < finishState }
            // 快照各商品的等待时长与超时状态，供上报使用
            val aiMultipleMap = operateItems.associate { it.uniqueUid to it.waitMinute }
            val warnMap = operateItems.associate { it.uniqueUid to it.isTimeOutWarnV2InFood(timeOutWarnTime) }

            // 记录当前时间用于wakeUpTime
            val currTime = DateUtils.getCurrentDateStr()

            operateItems.forEach { it ->
                val oldV2State = it.v2_state

                // 返回 true 表示已按分单商品处理
                val splitSyncOk = tryCompleteSplitAsWhole(it, currentProcessUid, finalState)
                // Items that are not split rows are written directly with the new state.
                if (!splitSyncOk) {
                    it.partFinishQty = 0
                    it.completeV2State = finalState
                    updateWakeUpTime(it, oldV2State, finalState, currTime)
                    KitchenItemManager.getInstance().updateItemWithParent(it)
                }
            }

            notifyServeOfFood(operateItems, currentProcessUid)

            // 整单状态取 finalState
            kitchenOrder.v2_state = finalState
            Logger.getInstance().info("kdsV2 整单流转完成：order=${kitchenOrder.numberName}, newOrderState=${kitchenOrder.v2_state}, finalState=$finalState")
            // 整单完成上报
            try {
                val isOvertime = warnMap.values.any { it }
                val maxAiMultiple = aiMultipleMap.values.maxOrNull() ?: 0L
                ProcessReport.reportOrderComplete(kitchenOrder.uid, kitchenOrder.numberName, currentProcessUid, currProcessName, oldOrderState, finalState, operateItems.size, kitchenOrder.datetime, isPrint, kitchenOrder.isDine, kitchenOrder.orderSource, isOvertime, maxAiMultiple)
            } catch (_: Throwable) {
            }
            // 逐项上报
            autoCompleteItems.forEach { item ->
                try {
                    val itemIsLastProcess = findNextProcessForProduct(currentProcessUid, item.productUid) == null
                    val aiMultiple = aiMultipleMap[item.uniqueUid] ?: item.waitMinute
                    val isOvertime = warnMap[item.uniqueUid] ?: item.isTimeOutWarnV2InFood(timeOutWarnTime)
                    ProcessReport.reportItemComplete(item.orderUid, item.productUid, item.name, DecimalFormatUtil.formatNumber(item.qty), item.numberName, currentProcessUid, currProcessName, oldOrderState, finalState, item.datetime, aiMultiple, isOvertime, item.isQuickProduct, item.isChaseProduct, item.isDine, item.orderSource, item.isMergedMain, "ORDER_COMPLETE", itemIsLastProcess)
                } catch (_: Throwable) {
                }
            }
        }

        // 刷新UI前从数据库重读该整单最新状态
        syncOrderStateFromDb(kitchenOrder.uid)
        // Redraws after the state was recomputed from the database.
        refreshAll()

        // 打印
        if (isSubMode() && isPrint && operateProcessItems.isNotEmpty()) {
            // Prints only outside the finish panel and when asked; the copies were taken before
            // the writes.
            val task = KitchenPrintTask(operateProcessItems, getLoadedProcessName())
            PrinterConfig.taskDispatcher.addTask(task)
        }
        if (isMainMode()) {
            // 整单退回日志
            val itemNames = operateItems.joinToString("、") { it.name.orEmpty() }
            Logger.getInstance().info(getString(R.string.log_order_re_back, kitchenOrder.numberName, itemNames, DateUtils.getCurrentDateStr()))
        }
    }

    /**
     * 获取当前档口名称（档口 uid 未变且已缓存名称时直接返回缓存）
     */
    private fun resolveStationName(): String {
        // The cached name is used while the station is unchanged; no station shows "全部档口".
        val cu = KdsSettings.getSelectedStationUid()
        if (cu == filterStationUid && !cachedStationName.isNullOrEmpty()) return cachedStationName ?: ""
        if (cu <= 0) return "全部档口"
        return try {
            KdsStationTable.query("uid=? AND isDeleted=?", arrayOf(cu.toString(), "0")).firstOrNull<SyncRestaurantKdsStation>()?.name ?: ""
        } catch (_: Throwable) {
            ""
        }
    }

    /**
     * 关键词匹配：商品名称、别名与拼音
     */
    private fun matchesProductKeyword(product: KitchenProductItem?, keyword: String): Boolean {
        // The product's own name is matched first.
        if (product == null) return false
        // 直接查名称
        if (product.name?.contains(keyword, ignoreCase = true) == true) return true
        // Aliases and pinyin are checked only when search names are cached for the product; otherwise
        // only the name can match.
        val searchNames = searchNameCache[product.productUid] ?: return false
        if (searchNames.names.any { it.contains(keyword, ignoreCase = true) }) return true
        val q = keyword.lowercase(Locale.getDefault())
        return searchNames.pinyin.lowercase(Locale.getDefault()).contains(q)
    }

    /**
     * 发送上菜指令：把指定商品的 dishesStatus 改为 ServeOfFood
     */
    private fun sendServeOfFoodCommand(pendingOrderUid: Long, itemUids: Collection<Long>) {
        try {
            // The pending order and its table status must exist, or the command is skipped with a
            // log.
            val pendingOrder = PendingOrderDao.getInstance().queryByUid(pendingOrderUid) ?: run {
                Logger.getInstance().info("kdsV2 上菜指令跳过：找不到挂单，pendingOrderUid=$pendingOrderUid")
                return
            }
            val tableStatus = TableStatusDao.getInstance().query("uid=?", arrayOf(pendingOrder.tableStatusUid.toString())).firstOrNull() ?: run {
                Logger.getInstance().info("kdsV2 上菜指令跳过：找不到桌台状态，pendingOrderUid=$pendingOrderUid, tableStatusUid=${pendingOrder.tableStatusUid}")
                return
            }
            // 过滤 itemUids：只保留属于该 pendingOrder 的 item、排除两个特殊商品、跳过已是 ServeOfFood 的；全部过滤掉则不发送
            val validUids = itemUids.mapNotNull { uid ->
                val item = PendingOrderItemDao.getInstance().queryByUid(uid) ?: return@mapNotNull null
                if (item.pendingOrderUid != pendingOrderUid || item.productUid == 999912388869479999L || item.productUid == 88881238886947888L || item.dishesStatus == DishesStatus.ServeOfFood) return@mapNotNull null
                uid
            }
            // Nothing is sent when every uid was filtered out.
            if (validUids.isEmpty()) return
            val sender = DishesStatusSender()
            // Sends the new status together with the table status and pending order row versions.
            sender.updateDishesStatus(logTag + "_kdsServeOfFood", tableStatus.uid, tableStatus.rowVersion, pendingOrder.uid, pendingOrder.rowVersion, validUids, DishesStatus.ServeOfFood)
            Logger.getInstance().info("kdsV2 上菜指令已发送：pendingOrderUid=$pendingOrderUid, itemUids=${validUids.joinToString(",")}")
        } catch (e: Throwable) {
            Logger.getInstance().error("kdsV2 上菜指令发送失败：pendingOrderUid=$pendingOrderUid, err=${e.message}")
        }
    }

    /**
     * 取消刷新任务
     */
    private fun cancelRefreshTask() {
        refreshLoopTask?.let { mainHandler.removeCallbacks(it) }
        refreshLoopTask = null
    }

    /**
     * 获取档口关联的商品 uid 集合
     */
    private fun loadStationProductUids(stationUid: Long): Set<Long> {
        // The cache answers only when it is for this station and non-empty; otherwise the table is
        // queried.
        if (cachedStationUid2 == stationUid && stationProductUids.isNotEmpty()) return stationProductUids
        val stationProducts = SyncRestaurantKdsStationProductDao.query("stationUid=?", arrayOf(stationUid.toString()))
        return stationProducts.map { it.productUid }.toSet()
    }

    /**
     * Weighed when the scale quantity is positive or the product is configured for weighing.
     */
    internal fun isWeighedItem(item: KitchenProductItem): Boolean {
        // 按 scaleQty 判断
        if ((item.scaleQty?.compareTo(BigDecimal.ZERO) ?: 0) > 0) return true
        // 按商品配置判断
        return getProductCache(item.productUid).isWeighing()
    }

    /**
     * 取消延时任务
     */
    private fun cancelTimeoutTask() {
        periodicRefreshTask?.let { delayHandler.removeCallbacks(it) }
        periodicRefreshTask = null
    }

    /**
     * 获取档口关联的桌台 uid 集合
     */
    private fun loadStationTableUids(stationUid: Long): Set<Long> {
        // Same cache rule as loadStationProductUids, for tables.
        if (cachedStationUid2 == stationUid && stationTableUids.isNotEmpty()) return stationTableUids
        val stationTables = SyncRestaurantKdsStationTableDao.query("stationUid=?", arrayOf(stationUid.toString()))
        return stationTables.map { it.tableUid }.toSet()
    }

    /**
     * Loads the processes, keeps the saved selection, sorts them and picks the first when none is
     * current, then loads the relations.
     */
    private fun loadProcessList() {
        // 从数据库加载工序列表
        val list = SyncRestaurantKdsProcessDao.query("isDeleted=?", arrayOf("0"))
        val raw = KdsSettings.getSelectedProcessUids() // 从设置读取已选工序UID
        // 解析已选工序UID集合，用于过滤显示
        val selected = HashSet<Long>()
        if (raw.isNotEmpty()) {
            // Tokens that are not numbers are logged and skipped.
            raw.split(",").forEach { token ->
                try {
                    selected.add(token.toLong())
                } catch (e: Exception) {
                    Logger.getInstance().warn("kdsV2 工序选择配置解析失败：value=$token, err=${e.message}")
                }
            }
        }

        processes.clear()
        if (selected.isNotEmpty()) {
            // 过滤保留已选择的工序
            processes.addAll(list.filter { selected.contains(it.uid) })
        } else {
            // 未配置则显示全部工序
            processes.addAll(list)
        }

        // Sorted with ProcessComparator when there is more than one.
        if (processes.size > 1) processes.sortWith(ProcessComparator())

        if (processes.isNotEmpty() && currentProcessUid == 0L) {
            // 初始化当前工序为第一个可用工序
            currentProcessUid = processes[0].uid
        }
        // 加载菜品与工序映射
        loadProcessProductMap()
    }

    private fun refreshAdapters() {
        // Keeps the open merge list in step with the reloaded productList.
        val dialog = mergeDialog ?: return
        if (!dialog.isShowing) return

        // 用对话框当前条目（或其合并条目）的 UID 匹配主列表
        val targetUids = (
            dialog.currentItem()?.mergedList?.takeIf { it.isNotEmpty() }
                ?: dialog.currentItem()?.let { listOf(it) }
                ?: emptyList()
            ).map { it.uniqueUid }.toHashSet()
        if (targetUids.isEmpty()) return // 无条目时不处理

        val newItem = productList.find { item ->
            item.uniqueUid in targetUids ||
                item.mergedList?.any { it.uniqueUid in targetUids } == true
        }

        // Closes when no card contains those uids any more.
        if (newItem == null) {
            // 确无匹配的主条目时才关闭
            dialog.dismiss()
            return
        }

        dialog.updateData(newItem)
    }

    /**
     * Completes one card: moves it to the next process's in-progress state or this process's
     * finished state, announces serving, reports, reloads and prints.
     */
    private fun completeItem(currentItem: KitchenProductItem, needCheckCompleteUniqueUid: Boolean,
        operateProcessUid: Long = currentProcessUid, operateProductMakeState: Int = currentPage, operateProcessTimeoutMin: Long = timeOutWarnTime) {
        confirmDeadlines.remove(currentItem.uniqueUid)
        batchStates.remove(currentItem.uniqueUid)
        if (confirmDeadlines.isEmpty()) cancelRefreshTask()
        // A checked completion only proceeds for a uid still in categoryUidList, so a cancelled
        // countdown cannot complete it.
        if (needCheckCompleteUniqueUid && !categoryUidList.contains(currentItem.uniqueUid)) return

        // Only outside the finish panel; in it nothing is written.
        if (isSubMode()) {
            categoryUidList.remove(currentItem.uniqueUid)

            val currentDbState = currentItem.v2_state
            val currentWaitingMinutes = currentItem.waitMinute
            val isTimeout = currentItem.isTimeOutWarnV2InFood(operateProcessTimeoutMin)

            // Print copies are taken before the writes clear partFinishQty.
            val printItems = getUnprintedItems(currentItem)
            var targetItems = KitchenItemManager.getInstance().getItemsForQty(currentItem, operateProductMakeState)
            var finalState = resolveProcessState(operateProcessUid, true)

            val nextProcess = findNextProcessForProduct(operateProcessUid, currentItem.productUid)
            if (nextProcess != null) {
                val runtimeNextState = resolveProcessState(nextProcess.uid, false)
                finalState = runtimeNextState
                Logger.getInstance().info("菜品 ${currentItem.name} 完成工序 ${processes.find { it.uid == operateProcessUid }?.name}，自动进入下一个工序 ${nextProcess.name}")
            }

            Logger.getInstance().info("kdsV2 单品流转写库：name=${currentItem.name}, productUid=${currentItem.productUid}, uniqueUid=${currentItem.uniqueUid}, writeCount=${targetItems.size}, finalState=$finalState, process=$operateProcessUid")
            // Split rows go through their source; otherwise each target item is written with the
            // final state.
            val syncedWholeItem = tryCompleteSplitAsWhole(currentItem, operateProcessUid, finalState)
            if (!syncedWholeItem) {
                val dtStr = DateUtils.getCurrentDateStr()
                targetItems.forEach { item ->
                    val oldState = item.v2_state
                    item.partFinishQty = 0
                    item.setCompleteV2State(finalState)
                    updateWakeUpTime(item, oldState, finalState, dtStr)
                    // currentItem is updated along with each target so the in-memory card shows
                    // the new state.
                    currentItem.setCompleteV2State(finalState)
                    updateWakeUpTime(currentItem, currentDbState, finalState, dtStr)
                    currentItem.partFinishQty = 0
                    KitchenItemManager.getInstance().updateItemWithParent(item)
                }
            }

            // For a split row only the card itself is checked for serving.
            val pendingItems = if (syncedWholeItem) listOf(currentItem) else targetItems
            notifyServeOfFood(pendingItems, operateProcessUid)

            try {
                val opName = processes.find { it.uid == operateProcessUid }?.name ?: ""
                val typeStr = when (KdsSettings.getDishFinishType()) {
                    1 -> "BATCH_ALL"
                    2 -> "INPUT_QTY"
                    3 -> "BY_ONE"
                    else -> ""
                }
                ProcessReport.reportProcessFinish(currentItem.orderUid, currentItem.productUid, currentItem.name, DecimalFormatUtil.formatNumber(currentItem.qty), currentItem.numberName, operateProcessUid, opName, operateProductMakeState, finalState, currentItem.datetime, currentWaitingMinutes, isTimeout, currentItem.isQuickProduct, currentItem.isChaseProduct, currentItem.isDine, currentItem.orderSource, currentItem.isMergedMain, typeStr, nextProcess == null)
            } catch (e: Throwable) {
                // 上报失败忽略
            }

            // A split-row completion already refreshed through mainHelper.
            if (!syncedWholeItem) {
                syncOrderStateFromDb(currentItem.orderUid)
                refreshAll()
            }

            // Take-out items print only when take-out dish printing is enabled.
            if (KdsSettings.isTakeOutDishPrint() || !currentItem.isTakeOutOrderType) {
                if (printItems.isNotEmpty()) {
                    PrinterConfig.taskDispatcher.enqueue(KitchenPrintTask(printItems, getLoadedProcessName()))
                }
            }
        }
    }

    private fun loadProcessProductMap() {
        // Builds product uid to process uids from the relation table; no rows sets dataLoaded
        // false and an empty map.
        val relations = SyncRestaurantKdsProcessProductDao.query(null, null)
        dataLoaded = relations.isNotEmpty()
        if (dataLoaded) {
            val processUidsByProduct = HashMap<Long, HashSet<Long>>()
            relations.forEach { r ->
                val productUid = r.productUid
                val processUid = r.processUid
                if (!processUidsByProduct.containsKey(productUid)) processUidsByProduct[productUid] = HashSet()
                processUidsByProduct[productUid]!!.add(processUid)
            }
            productProcessMap = processUidsByProduct
        } else {
            // 无工序配置则使用空映射
            productProcessMap = HashMap()
        }
    }

    /**
     * Rebuilds the adapters for the current mode and show type.
     */
    private fun setMainView() {
        initProcessList()
        updateStatusText()

        binding.storeRv.clearOnScrollListeners();
        binding.takeOutRv.clearOnScrollListeners();

        mainProductAdapter = null
        cookingAdapter = null
        finishedAdapter = null
        categoryAdapter = null
        mainOrderAdapter = null
        orderAdapter = null
        finishedOrderAdapter = null
        // Only picks that still have a pending countdown stay selected.
        categoryUidList.retainAll(pendingTasks.keys)

        if (KdsRuntimeState.operateModel == DISH_MODE) {
            when (KdsRuntimeState.dishShowType) {
                1 -> {
                    binding.fullScreenLl.setVisibility(View.GONE)
                    binding.showByOrderTypeLl.setVisibility(View.VISIBLE)

                    mainProductAdapter = object : CommonRecyclerViewAdapter<KitchenProductItem>(
                        this_,
                        allProducts,
                        R.layout.adapter_product_v2,
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: KitchenProductItem,
                            position: Int
                        ) {
                            bindProductItem(this, holder, item, position)
                        }
                    }
                    mainProductAdapter!!.setOnItemClickListener { view, holder, position ->
                        onMainOrderItemClick(view, holder, position)
                    }

                    binding.storeRv.setAdapter(mainProductAdapter)
                    binding.storeRv.setLayoutManager(
                        LinearLayoutManager(
                            this,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    )

                    cookingAdapter = object : CommonRecyclerViewAdapter<KitchenProductItem>(
                        this_,
                        cookingItems,
                        R.layout.adapter_product_v2,
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: KitchenProductItem,
                            position: Int
                        ) {
                            bindProductItem(this, holder, item, position)
                        }
                    }
                    cookingAdapter!!.setOnItemClickListener { view, holder, position ->
                        onCookingItemClick(view, holder, position)
                    }
                    binding.takeOutRv.setAdapter(cookingAdapter)
                    binding.takeOutRv.setLayoutManager(
                        LinearLayoutManager(
                            this,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    )
                    mainHelper.bindPanels(
                        binding.storeRv,
                        binding.storePageLeftLl,
                        binding.storePageRightLl,
                        binding.takeOutRv,
                        binding.takeOutPageLeftLl,
                        binding.takeOutPageRightLl
                    )
                }

                2 -> {
                    binding.fullScreenLl.setVisibility(View.VISIBLE)
                    binding.showByOrderTypeLl.setVisibility(View.GONE)

                    categoryAdapter = object : CommonRecyclerViewAdapter<DishCategoryIndex>(
                        this_,
                        categoryIndexes,
                        R.layout.adapter_dish_category
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: DishCategoryIndex,
                            position: Int
                        ) {
                            val currentOrder = ArrayList<KitchenProductItem>()
                            val categoryUidList = ArrayList<Long?>()
                            // -9999 is the catch-all category: it lists the products of no other shown category
                            if (item.categoryUid == -9999L) {
                                for (index in getCategoryIndexes()) {
                                    if (index.categoryUid != -9999L) {
                                        categoryUidList.add(index.categoryUid)
                                    }
                                }
                            }
                            // In show mode 1 the category rows get no products.
                            when (CategoryConfig.categoryShowMode) {
                                1 -> if (item.categoryUid == -9999L) {
                                } else {
                                }

                                0 -> if (item.categoryUid == -9999L) {
                                    Logger.i("categoryUidList:${categoryUidList}")
                                    currentOrder.addAll(getFinishedProducts().filter {
                                        !categoryUidList.contains(
                                            it.categoryUid
                                        )
                                    })
                                } else {
                                    currentOrder.addAll(getFinishedProducts().filter {
                                        it.categoryUid == item.categoryUid
                                    })
                                }
                            }

                            holder.setText(
                                R.id.category_name_tv,
                                "${item.categoryName} (${currentOrder.size})"
                            );

                            val adapterPostProduct =
                                AdapterPostProductAdapter(
                                    currentOrder,
                                    this@MainFoodActivity,
                                    this_,
                                )
                            adapterPostProduct.setOnItemClickListener { view, holder, position ->
                                onCategoryProductClick(
                                    this@MainFoodActivity,
                                    currentOrder,
                                    adapterPostProduct,
                                    view,
                                    holder,
                                    position
                                )
                            }
                            val recyclerView = holder.getView(R.id.product_rv) as RecyclerView
                            recyclerView.setAdapter(adapterPostProduct)

                            // Columns are capped at 5; 1 or fewer gives a vertical list.
                            if (item.showProductColumns > 1) {
                                if (item.showProductColumns > 5) {
                                    item.showProductColumns = 5
                                }
                                recyclerView.setLayoutManager(
                                    StaggeredGridLayoutManager(
                                        item.showProductColumns,
                                        StaggeredGridLayoutManager.VERTICAL
                                    )
                                )
                            } else {
                                recyclerView.setLayoutManager(
                                    LinearLayoutManager(
                                        this_,
                                        LinearLayoutManager.VERTICAL,
                                        false
                                    ),
                                )
                            }
                        }

                        private fun onCategoryProductClick(
                            activity: MainFoodActivity,
                            currentOrder: List<KitchenProductItem?>,
                            adapterPostProduct: RecyclerView.Adapter<*>,
                            view: View?,
                            holder: ViewHolder?,
                            position: Int
                        ) {
                            activity.onItemClick(currentOrder.getOrNull(position));
                            adapterPostProduct.notifyDataSetChanged()
                        }
                    }

                    binding.fullScreenRv.setAdapter(categoryAdapter)

                    binding.fullScreenRv.setLayoutManager(
                        LinearLayoutManager(
                            this,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        ),
                    )
                }

                3 -> {
                    binding.fullScreenLl.setVisibility(View.VISIBLE)
                    binding.showByOrderTypeLl.setVisibility(View.GONE)

                    finishedAdapter = object : CommonRecyclerViewAdapter<KitchenProductItem>(
                        this_,
                        categoryProductItems,
                        R.layout.adapter_product_v2_for_full_sceen
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: KitchenProductItem,
                            position: Int
                        ) {
                            bindProductItem(this, holder, item, position)
                        }
                    }
                    finishedAdapter!!.setOnItemClickListener { view, holder, position ->
                        onFinishedItemClick(view, holder, position)
                    }

                    binding.fullScreenRv.setAdapter(finishedAdapter)

                    // Span count comes from GridSpanUtil with 224 and 12 as arguments.
                    binding.fullScreenRv.setLayoutManager(
                        GridLayoutManager(
                            this,
                            GridSpanUtil.calculateSpanCount(this_, 224, 12)
                        ),
                    )
                }
            }
        } else if (KdsRuntimeState.operateModel == ORDER_MODE) {
            when (KdsRuntimeState.orderShowType) {
                1 -> {
                    binding.fullScreenLl.setVisibility(View.VISIBLE)
                    binding.showByOrderTypeLl.setVisibility(View.GONE)

                    finishedOrderAdapter = object : CommonRecyclerViewAdapter<KitchenOrderMo>(
                        this_,
                        allOrders,
                        R.layout.adapter_order_v2
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: KitchenOrderMo,
                            position: Int
                        ) {
                            bindKitchenOrder(holder, item);
                        }
                    }

                    binding.fullScreenRv.setAdapter(finishedOrderAdapter)
                    binding.fullScreenRv.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                }

                2 -> {
                    binding.fullScreenLl.setVisibility(View.GONE)
                    binding.showByOrderTypeLl.setVisibility(View.VISIBLE)

                    mainOrderAdapter = object : CommonRecyclerViewAdapter<KitchenOrderMo>(
                        this_,
                        storeOrders,
                        R.layout.adapter_order_v2_for_order_type
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: KitchenOrderMo,
                            position: Int
                        ) {
                            bindKitchenOrder(holder, item);
                        }
                    }

                    binding.storeRv.setAdapter(mainOrderAdapter)
                    binding.storeRv.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

                    orderAdapter = object : CommonRecyclerViewAdapter<KitchenOrderMo>(
                        this_,
                        takeOutOrders,
                        R.layout.adapter_order_v2_for_order_type
                    ) {
                        override fun convert(
                            holder: ViewHolder,
                            item: KitchenOrderMo,
                            position: Int
                        ) {
                            bindKitchenOrder(holder, item);
                        }
                    }

                    binding.takeOutRv.setAdapter(orderAdapter)
                    binding.takeOutRv.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

                    mainHelper.bindPanels(
                        binding.storeRv,
                        binding.storePageLeftLl,
                        binding.storePageRightLl,
                        binding.takeOutRv,
                        binding.takeOutPageLeftLl,
                        binding.takeOutPageRightLl
                    )
                }
            }
        }

        // Setup ends outside the finish panel.
        leaveFinishPanel()
        updateSearchViews()

        binding.aiCameraFl.setVisibility(if (KdsSettings.isFoodPanelVisible()) android.view.View.VISIBLE else android.view.View.GONE)

        // 500 ms later the service check runs when isExiting reports true.
        binding.fullScreenLl.postDelayed({ refreshOnTimeout(this) }, 500L);
    }

    private fun syncLocalConvertOrderExt(orderUid: Long, updatedSourceUids: Collection<Long>) {
        try {
            // Non-positive uids are ignored.
            val affectedSourceUids = updatedSourceUids.filter { it > 0L }.toSet()
            if (affectedSourceUids.isEmpty()) return

            // lowest split state of every updated source item
            val processStateMap = affectedSourceUids.mapNotNull { sourceUid ->
                val states = KitchenProductSplitDao.instance.findByUid(sourceUid)
                    .minOfOrNull { it.v2_state }
                    ?: return@mapNotNull null
                sourceUid to states
            }.toMap(HashMap(affectedSourceUids.size))

            // All of the order's current items are scanned.
            val allItems = KitchenItemManager.getInstance().queryItems("orderUid=?", arrayOf(orderUid.toString()))
            var remainingMinState: Int? = null
            val matchedSourceUids = HashSet<Long>(affectedSourceUids.size)
            // Each affected source counts once with its lowest split state; other items count with
            // their own state.
            allItems.forEach { item ->
                val sourceUid = item.sortSourceUid.takeIf { it > 0L } ?: item.uid
                if (sourceUid in affectedSourceUids) {
                    if (matchedSourceUids.add(sourceUid)) {
                        val processState = processStateMap[sourceUid] ?: item.v2_state
                        remainingMinState = remainingMinState?.coerceAtMost(processState) ?: processState
                    }
                } else {
                    remainingMinState = remainingMinState?.coerceAtMost(item.v2_state) ?: item.v2_state
                }
            }
            // Affected sources not among the order's items still count through their split rows.
            affectedSourceUids.forEach { sourceUid ->
                if (!matchedSourceUids.add(sourceUid)) return@forEach
                val processState = processStateMap[sourceUid] ?: return@forEach
                remainingMinState = remainingMinState?.coerceAtMost(processState) ?: processState
            }

            val resolvedState = remainingMinState
            // No state at all deletes the order ext record.
            if (resolvedState == null) {
                KitchenOrderMoExtDao.instance.delete(orderUid)
                return
            }
            // Example: another item at 5 and an affected source with splits at 2 and 6 save 2.
            KitchenOrderMoExtDao.instance.saveState(orderUid, resolvedState)
        } catch (e: Throwable) {
            Logger.getInstance().error(
                "kdsV2 LOCAL_CONVERT 同步 orderExt 状态失败：orderUid=$orderUid, sourceUids=$updatedSourceUids, err=${e.message}"
            )
        }
    }

    private fun dismissTimedTip() {
        dismissRunnable?.let { delayHandler.removeCallbacks(it) }
        dismissRunnable = null
        if (timedTipDialog?.isShowing == true) {
            timedTipDialog?.dismiss()
        }
        timedTipDialog = null
    }

    /**
     * Example: a process at sortOrder 3 gives 4 in progress and 5 finished; with no process known,
     * 0.
     */
    internal fun resolveProcessState(processUid: Long, isFinish: Boolean): Int {
        val process = processes.firstOrNull { it.uid == processUid }
            ?: SyncRestaurantKdsProcessDao.instance.queryProcesses("isDeleted=?", arrayOf("0"))
                .firstOrNull { it.uid == processUid }
            // unknown process falls back to the first shown process
            ?: if (processes.isNotEmpty()) processes[0] else return 0
        // each process owns two states: in progress and finished
        return if (isFinish) (process.sortOrder - 1) * 2 + 1 else (process.sortOrder - 1) * 2
    }

    /**
     * Loads a process's cards: finished ones or those at the exact state, keeps the products of
     * the process, merges them when enabled, and sorts finished ones newest first.
     */
    private fun loadProcessProducts(processUid: Long, processState: Int, isFinish: Boolean): ArrayList<KitchenProductItem> {
        var products: ArrayList<KitchenProductItem> = if (isFinish) {
            KitchenItemManager.getInstance().queryItems(null, null)
                .filterTo(ArrayList()) { isProcessFinished(it, processUid) }
        } else {
            KitchenItemManager.getInstance().getSortedByState(processState)
        }
        if (dataLoaded) {
            products = products.filterTo(ArrayList()) { isProductInProcess(it.productUid, processUid) }
        }
        val process = findProcessByUid(processUid)
        var displayProducts = products
        if (process != null && process.isMergeSameDish == 1) {
            displayProducts = KitchenItemManager.getInstance().getMergedItems(
                products,
                process.isMergeDifTaste == 1,
                process.isMergeEatInAndTakeAway == 1
            )
        }
        return if (isFinish) sortByDateDesc(displayProducts) else displayProducts
    }

    private fun onMainOrderItemClick(view: View, holder: ViewHolder, position: Int) {
        // Taps are ignored while the row's follow-up bar is visible.
        if (view.findViewById<View>(R.id.action_follow_up_ll).visibility == View.VISIBLE) return
        onItemClick(allProducts.getOrNull(position))
        mainProductAdapter?.notifyDataSetChanged()
    }

    internal fun syncOrderStateFromDb(orderUid: Long) {
        try {
            val orderItems = KitchenItemManager.getInstance().queryItems("orderUid=?", arrayOf(orderUid.toString()))
            // An order without items, or missing from the table, loses its ext record.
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
        // Example: a product related to processes at sortOrders 2 and 4 returns the uid at 2; no
        // relation returns globalFirstProcessUid.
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
            getLanSyncRole(),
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
        onItemClick(cookingItems.getOrNull(position))
        cookingAdapter?.notifyDataSetChanged()
    }

    private fun syncOrderState(kitchenOrder: KitchenOrderMo) {
        // Example: items at 4, 2 and 6 give 2; the order is written only when its state changed.
        try {
            val items = kitchenOrder.productItems ?: return
            if (items.isEmpty()) return
            var minState = items.first().v2_state
            for (item in items.drop(1)) {
                if (minState > item.v2_state) minState = item.v2_state
            }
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

    private fun getProductCache(productUid: Long): ProductWeighInfo {
        // Non-positive ids get an empty info that is not cached.
        if (productUid <= 0) return ProductWeighInfo()
        return productWeighInfos.getOrPut(productUid) {
            ProductWeighInfo(ProductDao.getInstance().queryProductByUid(productUid))
        }
    }

    private fun logSyncSkipped(dataType: String, uid: Long, remoteState: Int, localState: Int, remoteTime: String, localTime: String) {
        Logger.getInstance().warn("kdsV2 主分机状态同步跳过：type=$dataType, uid=$uid, remoteState=$remoteState, localState=$localState, remoteTime=$remoteTime, localTime=$localTime")
    }

    private fun onFinishedItemClick(view: View, holder: ViewHolder, position: Int) {
        if (view.findViewById<View>(R.id.action_follow_up_ll).visibility == View.VISIBLE) return
        onItemClick(categoryProductItems.getOrNull(position))
        finishedAdapter?.notifyDataSetChanged()
    }

    private fun refreshTimeoutMinutes() {
        val process = processes.firstOrNull { it.uid == currentProcessUid }
        // A process without a positive timeout uses 20 minutes.
        val timeoutMin = (process?.defaultTimeoutMin ?: 0).toLong()
        // default to 20 minutes when the process has no timeout set
        timeOutWarnTime = if (timeoutMin > 0L) timeoutMin else 20L
    }

    private fun getSessionKey(): String {
        // Created once per session from the device serial number.
        if (sessionKey.isEmpty()) {
            sessionKey = "kds_main:" + DecimalFormatUtil.getSerialNumber()
        }
        return sessionKey
    }

    private fun reportSessionEnd() {
        val sessionKey = sessionKey
        if (sessionKey.isEmpty()) return
        // sessionStartElapsed holds the elapsedRealtime set in reportSessionStart. Example: 10_000 ms
        // at start and 75_500 ms now give 65 s. The value is clamped so it never goes below zero.
        val duration = if (sessionStartElapsed > 0L) {
            ((SystemClock.elapsedRealtime() - sessionStartElapsed) / 1000L).coerceAtLeast(0L)
        } else {
            0L
        }
        ProcessReport.endSession(
            sessionKey, duration,
            KdsSettings.getFoodOrderSourceMode(),
            KdsRuntimeState.operateModel,
            KdsRuntimeState.dishShowType,
            KdsRuntimeState.orderShowType,
            getLanSyncRole(),
            isLanSyncActive(),
            KdsSettings.getSelectedStationUid(),
            resolveStationName(),
            getSelectedProcessUids(),
            currentProcessUid,
            getActiveProcessName(),
            finishPanelShown
        )
        this.sessionKey = ""
        sessionStartElapsed = 0L
    }

    private fun refreshOnTimeout(activity: MainFoodActivity) {
        if (activity.isExiting()) activity.showServiceCheck()
    }

    private fun updateStatusText() {
        (binding.finishPanelLl.getChildAt(0) as? TextView)?.let {
            // A single process shows its finished label, otherwise a generic one.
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
        sessionStartElapsed = SystemClock.elapsedRealtime()
        ProcessReport.startSession(
            getSessionKey(),
            KdsSettings.getFoodOrderSourceMode(),
            KdsRuntimeState.operateModel,
            KdsRuntimeState.dishShowType,
            KdsRuntimeState.orderShowType,
            getLanSyncRole(),
            isLanSyncActive(),
            KdsSettings.getSelectedStationUid(),
            resolveStationName(),
            getSelectedProcessUids(),
            currentProcessUid,
            getActiveProcessName(),
            finishPanelShown
        )
    }

    private fun bindClickListeners() {
        // Strips whitespace as it is typed.
        binding.keyWordEt.filters = arrayOf(inputFilter)

        binding.allDishTv.setOnClickListener { view -> onSearchViewClick(this, view) }

        binding.statusCuiLl.setOnClickListener { view -> onDetailViewClick(this, view) }

        binding.statusChaoLl.setOnClickListener { view -> onFilterViewClick(this, view) }

        binding.statusJiaLl.setOnClickListener { view -> onPrimaryFilterClick(view) }

        binding.statusQiLl.setOnClickListener { view -> onSecondaryFilterClick(view) }

        binding.statusDengLl.setOnClickListener { onFilterClick(this) }

        // Every edit re-filters with the current tab.
        binding.keyWordEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val view = allDishView ?: binding.allDishTv
                filterOrders(view, s.toString())
            }
        })

        binding.keyWordClearIv.setOnClickListener { onClearSearchClick(this) }

        binding.goPopSettingIv.setOnClickListener { onMoreClick(this) }


        binding.startBtn.setOnClickListener { view -> onStartClick(view) }

        binding.stopBtn.setOnClickListener { view -> onStopClick(view) }

        binding.menuBtn.setOnClickListener { view -> onMenuButtonClick(this, view) }

        binding.secondaryBtn.setOnClickListener { view -> onSecondaryButtonClick(this, view) }

        binding.backTv.setOnClickListener { view -> onRetryClick(this, view) }

        binding.refreshBtn.setOnClickListener { view -> onRefreshButtonClick(this, view) }

        binding.allDishTv2.setOnClickListener { view -> onAllDishTvClick(view) }

        binding.finishPanelLl.setOnClickListener { view -> openProcessPanel(view) }
    }

    // 搜索行与清除按钮的可见性
    private fun updateSearchViews() {
        binding.keyWordLl.visibility = if (canOperateOrder()) View.VISIBLE else View.GONE
        binding.keyWordClearIv.visibility = if (canOperateOrder() && searchKeyword.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Redraws every adapter, then shows each board or its empty view.
     */
    internal fun refreshViewsByMode() {
        mainProductAdapter?.notifyDataSetChanged()
        cookingAdapter?.notifyDataSetChanged()
        finishedAdapter?.notifyDataSetChanged()
        categoryAdapter?.notifyDataSetChanged()
        mainOrderAdapter?.notifyDataSetChanged()
        orderAdapter?.notifyDataSetChanged()
        finishedOrderAdapter?.notifyDataSetChanged()

        binding.fullScreenRv.visibility = View.GONE
        binding.fullScreenNullLl.visibility = View.GONE
        binding.storeRv.visibility = View.GONE
        binding.storeNullLl.visibility = View.GONE
        binding.takeOutRv.visibility = View.GONE
        binding.takeOutNullLl.visibility = View.GONE

        when (KdsRuntimeState.operateModel) {
            ORDER_MODE -> when (KdsRuntimeState.orderShowType) {
                1 -> {
                    binding.fullScreenRv.visibility = if (allOrders.size == 0) View.GONE else View.VISIBLE
                    binding.fullScreenNullLl.visibility = if (allOrders.size == 0) View.VISIBLE else View.GONE
                }
                2 -> {
                    binding.storeRv.visibility = if (storeOrders.size == 0) View.GONE else View.VISIBLE
                    binding.storeNullLl.visibility = if (storeOrders.size == 0) View.VISIBLE else View.GONE
                    binding.takeOutRv.visibility = if (takeOutOrders.size == 0) View.GONE else View.VISIBLE
                    binding.takeOutNullLl.visibility = if (takeOutOrders.size == 0) View.VISIBLE else View.GONE
                }
            }

            DISH_MODE -> when (KdsRuntimeState.dishShowType) {
                1 -> {
                    binding.storeRv.visibility = if (allProducts.size == 0) View.GONE else View.VISIBLE
                    binding.storeNullLl.visibility = if (allProducts.size == 0) View.VISIBLE else View.GONE
                    binding.takeOutRv.visibility = if (cookingItems.size == 0) View.GONE else View.VISIBLE
                    binding.takeOutNullLl.visibility = if (cookingItems.size == 0) View.VISIBLE else View.GONE
                }
                2, 3 -> {
                    binding.fullScreenRv.visibility = if (categoryProductItems.size == 0) View.GONE else View.VISIBLE
                    binding.fullScreenNullLl.visibility = if (categoryProductItems.size == 0) View.VISIBLE else View.GONE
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
        if (detailItems.isNullOrEmpty()) return detailItems
        val filtered = ArrayList<NewNotifyResponse.ClientActionDetailItem>(detailItems.size)
        var removedCount = 0
        for (detailItem in detailItems) {
            val actionItems = detailItem.actionItems
            // Items without actions are kept as they are.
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
            // All actions removed drops the item, none removed keeps it, and partial removal keeps
            // a copy. Example: 3 actions with 1 add give a copy holding 2.
            if (remainItems.isEmpty() || remainItems.size == actionItems.size) {
                if (remainItems.isNotEmpty()) {
                    filtered.add(detailItem)
                }
                continue
            }

            val copiedItem = NewNotifyResponse.ClientActionDetailItem()
            copiedItem.tableUid = detailItem.tableUid
            copiedItem.remark = detailItem.remark
            copiedItem.actionCode = detailItem.actionCode
            copiedItem.actionItems = ArrayList(remainItems)
            filtered.add(copiedItem)
        }
        if (removedCount > 0) {
            Logger.getInstance().log("kdsV2 NewNotify 已过滤加菜通知，count=$removedCount")
        }
        return filtered
    }

    /**
     * Tap on an order card's dish: revert in the finish panel, quantity dialog when splittable,
     * back to in progress when finished, otherwise on to the next state.
     */
    private fun onOrderDetailItemClick(
        isEnabled: Boolean,
        orderDetailItems: ArrayList<KitchenProductItem>,
        kitchenOrder: KitchenOrderMo,
        wrapperView: View,
        holder: ViewHolder,
        position: Int
    ) {
        clearSearch()
        // The search is cleared even when the tap is ignored.
        if (!isEnabled || ClickUtil.isFastClick()) return
        val currentItem = orderDetailItems.getOrNull(position) ?: return
        if (isMainMode()) {
            reBackItem(currentItem)
            return
        }
        if (!checkOperateLimit(listOf(currentItem))) return

        if (canBatchSplit(currentItem, true)) {
            showFinishQtyDialog(currentItem)
            return
        }

        val finishState = resolveProcessState(currentProcessUid, true)
        val notFinishState = resolveProcessState(currentProcessUid, false)
        // 已完成的明细撤回到本工序
        if (currentItem.v2_state >= finishState) {
            val oldV2State = currentItem.v2_state
            Logger.getInstance().log(
                "kdsV2 整单明细撤回到本工序：order=${kitchenOrder.numberName}, product=${currentItem.name}(${currentItem.productUid})"
                    + ", v2_state=$oldV2State -> $notFinishState, process=$currentProcessUid"
            )
            currentItem.setCompleteV2State(notFinishState)
            KitchenItemManager.getInstance().updateItemWithParent(currentItem)
            pendingItemUid = null
            syncOrderStateFromDb(currentItem.orderUid)
            refreshAll()
            return
        }

        val oldV2Report = currentItem.v2_state
        val oldWaitReport = currentItem.waitMinute
        val oldRushReport = currentItem.isTimeOutWarnV2InFood(timeOutWarnTime)
        // Target state from countTargetQty: the next process's in-progress state or this process's
        // finished state.
        val finishStateReport = countTargetQty(currentProcessUid, currentItem.productUid)
        val splitRemaining = getUnprintedItems(currentItem)
        val isWholeFinished = tryCompleteSplitAsWhole(currentItem, currentProcessUid, finishStateReport)
        if (!isWholeFinished) {
            val processStartTimeReport = DateUtils.getCurrentDateStr()
            currentItem.setCompleteV2State(finishStateReport)
            updateWakeUpTime(
                currentItem,
                oldV2State = oldV2Report,
                finalV2State = finishStateReport,
                processStartTime = processStartTimeReport
            )
            KitchenItemManager.getInstance().updateItemWithParent(currentItem)
        }
        notifyServeOfFood(listOf(currentItem), currentProcessUid)
        // 上报工序完成
        try {
            val procName = processes.firstOrNull { it.uid == currentProcessUid }?.name.orEmpty()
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
            syncOrderStateFromDb(currentItem.orderUid)
            refreshAll()
        }
        // Prints the remaining copies taken before the write.
        printKitchenItems(currentItem, splitRemaining)
    }

    private fun uploadProcessTransfer(
        fromProcessUid: Long,
        fromProcessName: String,
        toProcessUid: Long,
        toProcessName: String,
    ) {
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
            lanSyncRole = getLanSyncRole(),
            isSyncActive = isLanSyncActive(),
            selectedStationUid = KdsSettings.getSelectedStationUid(),
            selectedStationName = resolveStationName(),
            selectedProcessUids = getSelectedProcessUids(),
            isPartFinishPanelOpen = showPartFinishEntry,
        )
    }

    private fun onSearchViewClick(activity: MainFoodActivity, view: View) {
        activity.filterOrders(activity.binding.allDishTv, null)
    }

    private fun updateStatus(status: VipStatusChecker.Status) {
        currentStatus = status
        // Expired status dims binding.goPopSettingIconIv but leaves it visible.
        binding.goPopSettingIconIv.alpha = if (VipStatusChecker.isExpired(currentStatus)) 0.35f else 1f
        binding.goPopSettingBadgeTv.visibility = if (VipStatusChecker.isVisible(currentStatus)) View.VISIBLE else View.GONE
        if (status is VipStatusChecker.Status.Expired) {
            showExitTip(status)
        } else {
            dismissSecondTip()
        }
    }

    /**
     * Appends to the lists cleared by filterOrders.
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
                // Category headers are rebuilt from productList.
                getCategoryIndexes()
            }
        }
    }

    private fun refreshStationFilter() {
        // No station clears the cache; a cached station with any set re-filters; otherwise the
        // sets are loaded and cached.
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

        if (cachedStationUid2 == selectedUid &&
            (stationProductUids.isNotEmpty() || stationTableUids.isNotEmpty() || cachedChannelNames.isNotEmpty())
        ) {
            filterByStation(stationProductUids, stationTableUids, cachedChannelNames)
            return
        }

        val loadedProductUids = SyncRestaurantKdsStationProductDao.queryByWhere("stationUid=?", arrayOf(selectedUid.toString())).map { it.productUid }.toSet()
        val loadedStationTableUids = SyncRestaurantKdsStationTableDao.queryByWhere("stationUid=?", arrayOf(selectedUid.toString())).map { it.tableUid }.toSet()
        val loadedChannelNames = getStationChannelNames(selectedUid)

        cachedStationUid2 = selectedUid
        stationProductUids = loadedProductUids
        stationTableUids = loadedStationTableUids
        cachedChannelNames = loadedChannelNames

        if (stationProductUids.isEmpty() && stationTableUids.isEmpty() && cachedChannelNames.isEmpty()) return
        filterByStation(stationProductUids, stationTableUids, cachedChannelNames)
    }

    private fun onPrintOrderClick(
        activity: MainFoodActivity,
        orderDetailItems: ArrayList<KitchenProductItem>,
        kitchenOrder: KitchenOrderMo,
        view: View
    ) {
        activity.clearSearch()
        if (!activity.checkOperateLimit(orderDetailItems)) {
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
            lanSyncRole = getLanSyncRole(),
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
        activity.filterOrders(activity.binding.statusCuiLl, null)
    }

    /**
     * Marks finishQty of a card as part-finished and prints the new amount. Example: a total of 5
     * with 2 done and finishQty 4 prints 2.
     */
    private fun markPartFinish(item: KitchenProductItem, finishQty: Int) {
        if (finishQty < 0) return

        val finishedQty = getFinishQty(item)
        val printQty = (finishQty - finishedQty).coerceAtLeast(0)

        if (printQty <= 0) {
            return
        }

        val printItems = splitPrintItems(item, printQty)
        // With a next process the quantity moves on instead of being marked.
        if (canFinishProduct(item, finishQty) && transferPartFinish(item, finishQty)) {
            if (!item.isMergedMain) {
                item.partFinishQty = finishQty
            }
            printKitchenItems(item, printItems)
            return
        }

        if (item.isMergedMain) {
            item.partFinishQty = 0
            var remainFinishQty = finishQty
            // Merged cards spread finishQty over the children in order. Example: children of 2 and
            // 3 with finishQty 4 mark 2 and 2.
            item.mergedList?.forEach { originalItem ->
                val originalQty = originalItem.qty?.toInt()?.coerceAtLeast(0) ?: 0
                originalItem.partFinishQty = remainFinishQty.coerceAtMost(originalQty)
                KitchenItemManager.getInstance().updateItemWithParent(originalItem)
                remainFinishQty -= originalItem.partFinishQty
            }
        } else {
            item.partFinishQty = finishQty
            KitchenItemManager.getInstance().updateItemWithParent(item)
        }
        val totalQty = DecimalFormatUtil.formatDecimal(getTotalQty(item))
        Logger.instance.e("kdsV2 部分完成标记：order=${item.numberName}, product=${item.name}, finishQty=$finishQty, totalQty=$totalQty")
        onSyncStopped()
        printKitchenItems(item, printItems)
    }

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
        // Order sources are fetched for the order ids of merged children or items.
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

        // Source from the order table, else from the item.
        fun effectiveSource(it: KitchenProductItem): String? =
            if (it.orderUniqueUid > 0) orderUidToSource[it.orderUniqueUid] ?: it.orderSource
            else it.orderSource

        val result = ArrayList<KitchenProductItem>(products.size)
        for (item in products) {
            if (stationProductUids.isNotEmpty() && item.productUid !in stationProductUids) continue
            val subs = try { item.mergedList } catch (e: Throwable) { null }
            // Merged cards keep only matching children. One left is shown alone; several are
            // rebuilt as a new merged card with their summed quantity.
            if (!subs.isNullOrEmpty()) {
                val matched = subs.filter { sub ->
                    val tableOk = stationTableUids.isEmpty() || (sub.tableUid > 0 && sub.tableUid in stationTableUids)
                    tableOk && (stationChannelCodes.isEmpty() ||
                            ChannelCodes.matchesChannel(effectiveSource(sub), stationChannelCodes))
                }
                if (matched.isEmpty()) continue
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
        // The wake-up time is set only on a real change into an even, in-progress state.
        if (finalV2State != oldV2State && finalV2State >= 0 && finalV2State % 2 == 0) {
            item.restaurantKdsWakeUpTime = processStartTime
        }
    }

    private fun onFilterViewClick(activity: MainFoodActivity, view: View) {
        activity.filterOrders(activity.binding.statusChaoLl, null)
    }

    private fun refreshStationName() {
        val selectedUid = KdsSettings.getSelectedStationUid()
        if (selectedUid == filterStationUid && cachedStationName != null) {
            binding.stationNameTv.text = cachedStationName
            return
        }
        // A blank or missing name shows "未设置".
        val stationName = if(selectedUid > 0) {
            val station = KdsStationTable.queryByWhere(
                "uid=? AND isDeleted=?", arrayOf(selectedUid.toString(), "0")
            ).firstOrNull()?.name
            station?.ifBlank { "未设置" } ?: "未设置"
        } else "全部档口"
        filterStationUid = selectedUid
        cachedStationName = stationName
        binding.stationNameTv.text = cachedStationName
    }

    internal fun applyItemStyle(holder: ViewHolder, enableStyle: Boolean) {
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
     * Moves finishQty to the next process. Example: two sources of 3 and 2 with finishQty 4 move 3
     * and then 1.
     */
    private fun transferPartFinish(item: KitchenProductItem, finishQty: Int): Boolean {
        val currentProcess = currentProcessUid
        val nextProcess = findNextProcessForProduct(currentProcess, item.productUid) ?: return false
        val fromSlot = resolveProcessState(currentProcess, false)
        val toSlot = resolveProcessState(nextProcess.uid, false)
        val changedOrderUids = linkedMapOf<Long, MutableSet<Long>>()
        val sourceItems = if (item.isMergedMain) item.mergedList ?: ArrayList() else listOf(item)
        // 按拆分前的源商品汇总可流转数量
        val remaining = linkedMapOf<Long, Pair<KitchenProductItem, Int>>()
        sourceItems.forEach { sourceItem ->
            val sourceQty = sourceItem.qty?.toInt()?.coerceAtLeast(0) ?: 0
            if (sourceQty <= 0) return@forEach
            val splitExt = KitchenProductSplitDao.findSplitExt(sourceItem.uid)
            val sourceUid = splitExt?.sourceUid ?: sourceItem.uid
            val old = remaining[sourceUid]
            remaining[sourceUid] = if (old == null) sourceItem to sourceQty else old.first to old.second + sourceQty
        }
        var requiredQty = finishQty
        remaining.forEach { (sourceUid, waitingData) ->
            if (requiredQty <= 0) return@forEach
            val waitingItem = waitingData.first
            val stepQty = requiredQty.coerceAtMost(waitingData.second)
            if (!moveItemQty(waitingItem, stepQty, fromSlot, toSlot)) return false
            changedOrderUids.getOrPut(waitingItem.orderUid) { linkedSetOf() }.add(sourceUid)
            requiredQty -= stepQty
        }
        // Not enough quantity returns false.
        if (requiredQty > 0) return false
        changedOrderUids.forEach { (orderUid, sourceUids) ->
            syncLocalConvertOrderExt(orderUid, sourceUids)
        }
        val totalQty = DecimalFormatUtil.formatDecimal(getTotalQty(item))
        Logger.instance.e("kdsV2 部分完成直接流转：order=${item.numberName}, product=${item.name}, finishQty=$finishQty, totalQty=$totalQty, nextProcess=${nextProcess.name}")
        mainHelper.refresh()
        return true
    }

    private fun onRemoveItemClick(activity: MainFoodActivity, item: KitchenProductItem, adapter: CommonRecyclerViewAdapter<*>?, view: View) {
        activity.cancelPendingTask(item.uniqueUid)
        activity.reBackItem(item)
        activity.categoryUidList.remove(item.uniqueUid)
        adapter?.notifyDataSetChanged()
    }

    private fun matchesProcessState(item: KitchenProductItem, processUid: Long, finishedBoard: Boolean): Boolean {
        if (finishedBoard) {
            val finishSlot = resolveProcessState(processUid, true)
            return item.v2_state >= finishSlot
        }
        val waitSlot = resolveProcessState(processUid, false)
        return item.v2_state == waitSlot
    }

    fun onItemClick(currentItem: KitchenProductItem?) {
        if (currentItem == null) {
            return
        }
        clearSearch()
        // 判断是否开启合单功能
        if (isMergeEnabled() && currentItem.isMergedMain) {
            showMergeDialog(currentItem)
            return
        }
        if (canFinishItem(currentItem)) {
            showFinishQtyDialog(currentItem)
            return
        }
        if (!checkOperateLimit(listOf(currentItem))) {
            return
        }

        if (isSubMode()) {
            // Finish type 1 starts a 3 s countdown unless KitchenStateChecker says no confirm is
            // needed.
            if (KdsSettings.getDishFinishType() == 1) {
                val uniqueUid = currentItem.uniqueUid
                val batchState = BatchState(currentProcessUid, currentPage, timeOutWarnTime)
                val needConfirm = KitchenStateChecker.check(1, KdsSettings.isV2CompleteProcessCountdown(), isMainMode())
                if (!needConfirm) {
                    completeItem(currentItem, false, batchState.processUid, batchState.productMakeState, batchState.processTimeoutMin)
                    return
                }
                categoryUidList.add(uniqueUid)
                cancelPendingTask(uniqueUid)
                // The deadline is elapsedRealtime plus 3000 ms.
                confirmDeadlines[uniqueUid] = SystemClock.elapsedRealtime() + 3000L
                batchStates[uniqueUid] = batchState
                startRefreshLoop()

                // 延迟 3 秒后自动完成
                val activity = this
                val runnable = Runnable { onPendingCompleted(activity, uniqueUid, batchState, currentItem) }
                pendingTasks[uniqueUid] = runnable
                mainHandler.postDelayed(runnable, 3000L)
            }
        } else {
            reBackItem(currentItem)
        }
    }

    private fun filterBySearchKeyWord(searchKeyWord: String?): String {
        // Example: " a\r\nb " gives "ab".
        var result = searchKeyWord?.replace("\r", "")
        result = result?.replace("\n", "")
        result = result?.trim()
        return result ?: ""
    }

    fun initMainHelper() {
        mainHelper = MainHelper(this, this_)
        AppFlags.kdsListener = MainFoodListener(this)
        scheduleActivityRefresh()
        initLanSync()
    }

    private fun onPrimaryFilterClick(view: View) {
        filterOrders(binding.statusJiaLl, null)
    }

    private fun onSecondaryFilterClick(view: View) {
        filterOrders(binding.statusQiLl, null)
    }

    fun bindProductFollowUp(holder: ViewHolder, item: KitchenProductItem) {
        val qty = getDisplayScaleQty(item)
        if (qty != null) {
            holder.setText(R.id.scale_qty_tv, DecimalFormatUtil.format(qty))
            holder.setVisible(R.id.scale_qty_ll, true)
            holder.setVisible(R.id.qty_ll, false)

            // The unit defaults to "kg"; an auxiliary unit is appended in brackets.
            var unit = getUnitName(item).ifEmpty { "kg" }

            if (item.auxiliaryUnitQuantity != null) {
                unit = unit + "(" + item.auxiliaryUnitQuantity?.auxiliaryQuantity + item.auxiliaryUnitQuantity?.auxiliaryProductUnit + ")"
            }

            holder.setText(R.id.scale_unit_tv, unit)
        } else {
            holder.setVisible(R.id.scale_qty_ll, false)
            holder.setVisible(R.id.qty_ll, true)

            val unitName = if (item.productUnitName.isNullOrEmpty()) "份" else item.productUnitName
            bindQtyText(holder, item)
            holder.setText(R.id.unit_tv, unitName)
        }
    }

    private fun removeAndNotify(currentItem: KitchenProductItem, productAdapter: CommonRecyclerViewAdapter<*>?, view: View) {
        cancelPendingTask(currentItem.uniqueUid)
        completeItemChecked(currentItem)
        categoryUidList.remove(currentItem.uniqueUid)
        productAdapter?.notifyDataSetChanged()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Reads the key code and action without using them.
        event.keyCode
        event.action
        return super.dispatchKeyEvent(event)
    }

    override fun onDataRefresh() {
        // Reloads the settings and rebuilds the view, then tells clients.
        cancelUnfinishedTasks("changeOrInitOperateModel")
        KdsRuntimeState.loadSettings()
        refreshViewsByMode()
        setMainView()
        refreshStationName()
        Logger.getInstance().log("kdsV2 应用显示配置：operateModel=${KdsRuntimeState.operateModel}, dishShowType=${KdsRuntimeState.dishShowType}, orderShowType=${KdsRuntimeState.orderShowType}, isTheSameProductMerge=${KdsRuntimeState.theSameProductMerge}")
        reasonChanged("changeOrInitOperateModel")
    }

    fun completeItemChecked(currentItem: KitchenProductItem) {
        completeItem(currentItem, true, currentProcessUid, currentPage, timeOutWarnTime)
    }

    fun completeItemOptionalCheck(currentItem: KitchenProductItem, needCheckCompleteUniqueUid: Boolean) {
        completeItem(currentItem, needCheckCompleteUniqueUid, currentProcessUid, currentPage, timeOutWarnTime)
    }

    fun bindProductActions(holder: ViewHolder, item: KitchenProductItem) {
        val ll_state: LinearLayout? = holder.getView(R.id.bottom_panel_ll)
        val tv_state: TextView? = holder.getView(R.id.state_desc_tv)

        tv_state?.text = ""
        tv_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_white_left_radius2))
        ll_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_gray_bottom_radius4))
        ll_state?.setActivated(false)

        var stateConut: Int = 0
        var drawableRes = R.drawable.v2_selector_click_purple_white_radius4
        if (isMainMode()) {
            tv_state?.text = getString(R.string.state_finish)
            tv_state?.setTextColor(Color.WHITE)
            tv_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_blue_radius4))

        } else {
            // Later checks override earlier ones, so cui wins when several apply.
            if (item.state == 5) {
                ll_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_state_light_blue_bottom_radius4))
                tv_state?.text = getString(R.string.state_deng)
                tv_state?.setTextColor(resources.getColor(R.color.v2_state_light_blue))
                drawableRes = R.drawable.v2_selector_click_purple_state_deng_radius4
                stateConut += 1
            }

            if (item.state == 6) {
                ll_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_purple_bottom_radius4))
                tv_state?.text = getString(R.string.state_jiao_qi)
                tv_state?.setTextColor(resources.getColor(R.color.v2_state_purple))
                drawableRes = R.drawable.v2_selector_click_purple_state_jiao_qi_radius4
                stateConut += 1
            }

            if (item.isChaseProduct) {
                ll_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_blue_bottom_radius4))
                tv_state?.text = getString(R.string.state_jia)
                tv_state?.setTextColor(resources.getColor(R.color.v2_text_blue))
                drawableRes = R.drawable.v2_selector_click_purple_state_jia_radius4
                stateConut += 1
            }

            if (item.isTimeOutWarnV2InFood(timeOutWarnTime)) {
                ll_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_orange_bottom_radius4))
                tv_state?.text = getString(R.string.state_chao)
                tv_state?.setTextColor(resources.getColor(R.color.v2_state_orange))
                drawableRes = R.drawable.v2_selector_click_purple_state_chao_radius4
                stateConut += 1
            }

            if (item.isQuickProduct) {
                ll_state?.setBackground(resources.getDrawable(R.drawable.v2_bg_red_bottom_radius4))
                tv_state?.text = getString(R.string.state_cui)
                tv_state?.setTextColor(resources.getColor(R.color.v2_state_red))
                drawableRes = R.drawable.v2_selector_click_purple_state_cui_radius4
                stateConut += 1
            }
            ll_state?.setActivated(stateConut > 0)
            tv_state?.visibility = if (stateConut > 0) View.VISIBLE else View.GONE
        }
        mainHelper.applyBackground(holder.convertView, drawableRes)
    }

    override fun showServiceCheck() {
        super.showServiceCheck()
        if (CategoryConfig.localIpCheckEnabled) {
            val localIp = ClickUtil.getLocalIp()
            val cachedIp = KdsSettings.getLastCheckLocalIp()

            if (TextUtils.isEmpty(cachedIp) || cachedIp != localIp) {
                Logger.getInstance().log(getString(R.string.log_local_ip_change, cachedIp, localIp))
            }
        }
        try {
            if (!isLanSyncActive()) return
            if (isRoleMatch(LanSyncRole.HOST)) {
                kdsHelper?.show()
            }
        } catch (_: Throwable) {}
    }

    private fun updateHostClientButton(text: String, drawableRes: Int, bgRes: Int) {
        if (isFinishing || isDestroyed) return
        val btn = binding.regHostClientTv
        val isOuterNet = try {
            isLanSyncActive() && lastPrintFlag == false
        } catch (_: Throwable) { false }
        btn.text = if (isOuterNet) "$text（外网不可用）" else text
        btn.setTextColor(Color.WHITE)
        btn.isClickable = true
        btn.isFocusable = true
        btn.setBackgroundResource(bgRes)
        val drawable = AppCompatResources.getDrawable(btn.context, drawableRes)
        val iconSize = resources.getDimensionPixelSize(R.dimen.dp_20)
        drawable?.setBounds(0, 0, iconSize, iconSize)
        btn.setCompoundDrawables(drawable, null, null, null)
        btn.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.dp_8)
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.dp_12)
        btn.setPadding(horizontalPadding, btn.paddingTop, horizontalPadding, btn.paddingBottom)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMainFoodV2Binding.inflate(getLayoutInflater())
        this.binding = binding
        setContentView(binding.getRoot())
        initBase()
        // Setup stops when no process exists.
        if (!checkCustomProcessExists()) {
            return
        }
        initViews()
        bindClickListeners()
        refreshStationName()
        startKitchenOrderReceiver()
        startPeriodicRefresh()
        binding.getRoot().post { onReloadClick() }
        // Called with whether the external network is reachable.
        this.kdsStatusHolder = NetworkMonitor(this_) { result ->
            if (lastPrintFlag != result) {
                // Reacts only to a change in reachability.
                lastPrintFlag = result
                runOnUiThread { updateLanStatus() }
                if (result) {
                    reloadPendingList()
                } else {
                    FileLogger.getInstance().info("kdsV2 外网不可用：厨打单据同步可能不可用，已提示用户检查网络/认证/外网")
                    val t = operateTipDialog
                    if (t == null || !t.isShowing()) {
                        scheduleTip(1500L)
                    }
                }
            }
        }
    }

    protected override fun onDestroy() {
        // Ends the session, then cancels the tasks and listeners.
        reportSessionEnd()
        hostStartPoller?.let { delayHandler.removeCallbacks(it) }
        networkTipRunnable?.let { delayHandler.removeCallbacks(it) }
        kdsStatusHolder?.stop()
        cancelTimeoutTask()
        dismissTimedTip()
        dismissSecondTip()
        clearTask?.let { mainHandler.removeCallbacks(it) }
        this.pendingCallback?.let { mainHandler.removeCallbacks(it) }
        this.deferredRunnable?.let { mainHandler.removeCallbacks(it) }
        cancelPendingTasks()
        Prefers.handler?.removeCallbacksAndMessages(null)
        resetState()
        this.kdsHelper?.destroy()
        CategoryConfig.clear()
        adapter?.setListener(null)
        adapter?.release()
        NoticeCenter.removeListener(noticeListener)
        AppFlags.kdsListener = null
        super.onDestroy()
    }

    @Subscribe
    public fun onInitEvent(event: InitEvent) {
        if (isExiting() && event.type == 6) {
            logout()
        }
    }

    @Subscribe
    public override fun onLoadingEvent(event: LoadingEvent) {
        super.onLoadingEvent(event)
        val callBackCode: Int = event.callBackCode
        if (callBackCode == 1 || callBackCode == 4) {
            exitOrLogout()
        }
    }

    protected override fun onPause() {
        reportSessionEnd()
        super.onPause()
    }

    @Subscribe
    public fun onPendingOrderNotifyEvent(event: PendingOrderNotifyEvent) {
        val notifyInformation: NotifyInformation = event.notifyInformation
        Logger.logValue(logTag + " >>>> onPendingOrderNotifyEvent type = ", notifyInformation.getNotifyType())
        // New-notify notices are handled apart from the coded cases.
        if (notifyInformation.getNotifyType() == NotifyType.NOTIFY_NEW_NOTIFY) {
            handleNewNotify(notifyInformation)
            return
        }

        if (notifyInformation.getCode() == 0) {
            when (notifyInformation.getNotifyType()) {
                NotifyType.NOTIFY_INIT_SCENE -> {
                    Logger.log("lqj-- NotifyType.NOTIFY_INIT_SCENE")
                    binding.getRoot().post { resetOrders() }
                }

                NotifyType.NOTIFY_SYNC -> {
                    Logger.log("lqj-- NotifyType.NOTIFY_SYNC")
                    handleDeletePendingOrders(notifyInformation.getActionItem())
                    // The view state is taken before the actions are enqueued.
                    val previousViewState: ReminderDispatcher.MatchContext = buildViewState()
                    ReminderDispatcher.enqueueActions(notifyInformation.getActionItem())
                    binding.getRoot().post { onVoiceReminderMatched(this, previousViewState) }
                }

                NotifyType.NOTIFY_FORWARD -> {
                    Logger.log("lqj-- NotifyType.NOTIFY_FORWARD")
                    val forwardBodyJson: String? = notifyInformation.getCallbackData()?.getForwardBodyJson()
                    val invalidWebOrderId: Ref.ObjectRef<Long?> = Ref.ObjectRef<Long?>()
                    try {
                        if (forwardBodyJson != null && !forwardBodyJson.isEmpty()) {
                            val forwardBody = GsonUtils.getGson().fromJson(forwardBodyJson, ForwardBody::class.java)
                            val noticeUid: Long? = NoticeCenter.getOrderUid(forwardBody)
                            val noticeType: Int? = forwardBody?.noticeType
                            val webOfferValue: Int = NoticeType.WebOrderOfferKitchen.getValue()
                            // Invalid web orders get state -1; offers get the first process's
                            // in-progress state.
                            if (noticeType == null || noticeType != webOfferValue) {
                                val webInvalidValue: Int = NoticeType.WebOrderInvalid.getValue()
                                if (noticeType != null && noticeType == webInvalidValue && noticeUid != null) {
                                    invalidWebOrderId.element = noticeUid
                                    KitchenOrderMoExtDao.updateProcessState(noticeUid, -1)
                                    try {
                                        ProcessReport.send(noticeUid, forwardBody.noticeType, -1)
                                    } catch (e: Throwable) {
                                        // reporting failures are ignored
                                    }
                                }
                            } else {
                                val defaultSlot: Int = if (processes.isNotEmpty()) {
                                    resolveProcessState(processes.get(0).getUid(), false)
                                } else {
                                    0
                                }
                                if (noticeUid != null) {
                                    KitchenOrderMoExtDao.updateProcessState(noticeUid, defaultSlot)
                                    try {
                                        ProcessReport.send(noticeUid, forwardBody.noticeType, defaultSlot)
                                    } catch (e: Throwable) {
                                        // reporting failures are ignored
                                    }
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        FileLogger.getInstance().error("MainFoodActivity NOTIFY_FORWARD parse error: " + e.message)
                    }
                    // The reminder runs on the next main-loop pass.
                    binding.getRoot().post { showWebOrderAbandonReminder(
                        invalidWebOrderId, this) }
                }

                else -> {
                }
            }
        }
    }

    @Subscribe
    public fun onProcessEvent(event: TypeCode) {
        // Event types are used as they stand.
        when (event.type) {
            6661 -> {
                showHandoverDialog()
            }

            6662 -> {
                showHandoverDialog()
                setLogoutPending(true)
            }

            8883 -> {
                onSyncStopped()
            }

            8881, 8884, 8885 -> {
                restartKds()
            }

            else -> {}
        }
    }

    @Subscribe
    public fun onRefreshEvent(event: RefreshEvent) {
        // Clears the caches and refreshes 500 ms later.
        if (event.type == 68) {
            Logger.log("RefreshEvent.TYPE_TYPE_REFRESH_RESTAURANT_KDS_STATION")
            resetState()
            clearTask?.let { mainHandler.removeCallbacks(it) }
            clearTask = Runnable {
                refreshStationGrid()
            }
            mainHandler.postDelayed(clearTask!!, 500L)
        }
    }

    protected override fun onResume() {
        super.onResume()
        // Refreshes the name, tip, notice, status and session.
        refreshStationName()
        scheduleTip(0L)
        maybeShowNotice()
        refreshDeviceStatus()
        reportSessionStart()
    }

    @Subscribe
    public fun onSericeInitedOK(event: InitEvent) {
        Logger.log("DDDDDDDDD onSericeInitedOK")
        // Initialises only for type 0.
        if (event.type == 0) {
            InitHelper.initialize()
        }
    }

    protected override fun onStart() {
        super.onStart()
        kdsStatusHolder?.start()
    }

    protected override fun onStop() {
        kdsStatusHolder?.stop()
        dismissTimedTip()
        super.onStop()
    }

    @Subscribe
    public fun onWebOrderEvent(event: WebOrderEvent) {
        // Reloads the main data for type 0.
        if (event.type == 0) {
            FileLogger.getInstance().info("MainFoodActivity -- onWebOrderEvent来新网单了")
            binding.getRoot().post { reloadMainData() }
        }
    }

    public override fun onOrderReceived(kitchenOrder: KitchenOrderMo) {
        super.onOrderReceived(kitchenOrder)
    }

    public fun bindKitchenOrder(holder: ViewHolder, kitchenOrder: KitchenOrderMo) {
        bindOrderItem(holder, kitchenOrder, true)
    }

    private fun getSearchKeyWordOrEmpty(): String = if (canOperateOrder()) searchKeyword else ""

    private fun handleJsonMessage(obj: JSONObject) {}

    fun bindOrderItem(holder: ViewHolder, kitchenOrder: KitchenOrderMo, isItemClickable: Boolean) {
        mainHelper.showOrderTypeIcons(
            holder.getView<ImageView>(R.id.order_type_iv),
            holder.getView<ImageView>(R.id.pick_type_iv),
            holder.getView<ImageView>(R.id.reservation_delivery_order_iv),
            kitchenOrder
        )
        holder.setText(R.id.number_name_tv, kitchenOrder.numberName)
        holder.setVisible(R.id.order_warn_msg_tv, !TextUtils.isEmpty(kitchenOrder.warnMessage))
        holder.setText(R.id.order_warn_msg_tv, kitchenOrder.warnMessage)
        holder.setVisible(R.id.order_delivery_time_tv, kitchenOrder.isReservationDeliveryOrder())
        holder.setText(R.id.order_delivery_time_tv, kitchenOrder.deliveryTimeShow)
        // Items are filtered for the current process and station.
        val orderDetailItems = filterOrderProducts(kitchenOrder)
        val adapter = AdapterOrderProductAdapter(orderDetailItems, this, baseActivity)
        adapter.setOnItemClickListener { view, itemHolder, position ->
            onOrderDetailItemClick(isItemClickable, orderDetailItems, kitchenOrder, view, itemHolder, position)
        }
        holder.getView<RecyclerView>(R.id.product_rv).apply {
            setAdapter(adapter)
            layoutManager = LinearLayoutManager(baseActivity, RecyclerView.VERTICAL, false)
        }
        val waitMinute = DateUtils.getDistanceTime(kitchenOrder.datetime, DateUtils.getCurrentDateStr())
        // Wait minutes are capped at 999.
        holder.setText(R.id.wait_time_tv, minOf(waitMinute, 999L).toString())
        val bottomPanel = holder.getView<LinearLayout>(R.id.bottom_panel_ll)
        val stateDescTv = holder.getView<TextView>(R.id.state_desc_tv)
        val orderPickTv = holder.getView<TextView>(R.id.order_pick_tv)
        stateDescTv?.text = ""
        stateDescTv?.background = resources.getDrawable(R.drawable.v2_bg_white_left_radius2)
        bottomPanel?.background = resources.getDrawable(R.drawable.v2_bg_gray_bottom_radius4)
        bottomPanel?.isActivated = false
        holder.getView<TextView>(R.id.order_total_qty_tv)?.text = buildOrderTotalQty(kitchenOrder)
        // Outside the finish panel the state shows only when overtime.
        if (!isMainMode()) {
            processes.firstOrNull { it.uid == currentProcessUid }?.let { process ->
                orderPickTv?.text = "整单${process.name}"
            }
            stateDescTv?.visibility = View.GONE
            if (kitchenOrder.isTimeOutWarnV2InFood(timeOutWarnTime)) {
                bottomPanel?.background = resources.getDrawable(R.drawable.v2_bg_orange_bottom_radius4)
                bottomPanel?.isActivated = true
                stateDescTv?.visibility = View.VISIBLE
                stateDescTv?.text = getString(R.string.state_chao)
                stateDescTv?.setTextColor(resources.getColor(R.color.v2_state_orange))
            }
        } else {
            stateDescTv?.text = getString(R.string.state_finish)
            stateDescTv?.visibility = View.VISIBLE
            orderPickTv?.text = getString(R.string.order_re_back)
        }
        holder.setOnClickListener(R.id.order_pick_tv) { view ->
            onPrintOrderClick(this, orderDetailItems, kitchenOrder, view)
        }
    }

    fun bindProductItem(
        adapter: CommonRecyclerViewAdapter<KitchenProductItem>?,
        holder: ViewHolder,
        item: KitchenProductItem,
        position: Int
    ) {
        // Remember the item's row position in the list that shows it
        if (adapter != null) {
            // Remembers the row position for countdown redraws.
            when {
                adapter === mainProductAdapter -> countdownPosMap[item.uniqueUid] = position
                adapter === cookingAdapter -> countdownStartMap[item.uniqueUid] = position
                adapter === finishedAdapter -> countdownEndMap[item.uniqueUid] = position
            }
        }
        holder.setText(
            R.id.number_tv,
            if (item.isMergedMain) item.mergedNumberNames else item.numberName
        )
        holder.setText(R.id.wait_time_tv, minOf(item.waitMinute, 999L).toString())
        mainHelper.showProductName(holder.getTextView(R.id.name_tv), item, timeOutWarnTime, isItemFinished(item))
        bindProductFollowUp(holder, item)
        val taste = getMergedTaste(item)
        holder.setText(R.id.taste_tv, taste)
        holder.setVisible(R.id.taste_tv, if (!TextUtils.isEmpty(taste)) View.VISIBLE else View.GONE)
        holder.setText(R.id.remark_tv, item.remarks)
        holder.setVisible(R.id.remark_tv, if (!TextUtils.isEmpty(item.remarks)) View.VISIBLE else View.GONE)
        holder.setVisible(R.id.order_delivery_time_tv, item.isReservationDeliveryOrder())
        holder.setText(R.id.order_delivery_time_tv, item.deliveryTimeShow)
        mainHelper.showItemTypeIcons(
            holder.getView<ImageView>(R.id.order_type_iv),
            holder.getView<ImageView>(R.id.reservation_delivery_order_iv),
            item
        )
        bindProductActions(holder, item)
        // The action bar shows for picked items in finish type 1 or in the finish panel.
        if (KdsSettings.getDishFinishType() == 1 || isMainMode()) {
            holder.setVisible(
                R.id.action_follow_up_ll,
                if (categoryUidList.contains(item.uniqueUid)) View.VISIBLE else View.GONE
            )
        }
        holder.setActivated(R.id.action_follow_up_ll, isMainMode())
        holder.itemView.setSelected(isMainMode())
        holder.setText(
            R.id.action_desc_tv,
            processes.firstOrNull { it.uid == currentProcessUid }?.let { it.name + "完成" } ?: ""
        )
        holder.setVisible(R.id.action_desc_tv, if (isMainMode()) View.GONE else View.VISIBLE)
        holder.setOnClickListener(R.id.re_back_tv) { view ->
            onRemoveItemClick(this, item, adapter, view)
        }
        holder.setText(
            R.id.re_back_tv,
            getString(if (isMainMode()) R.string.re_back_str else R.string.cancle_str)
        )
        // The close label shows the countdown seconds when one is running.
        holder.setText(
            R.id.close_time_tv,
            if (isMainMode()) getString(R.string.close_tv)
            else getCloseTimeText(item.uniqueUid) ?: getString(R.string.close_three_tv)
        )
        holder.setOnClickListener(R.id.close_time_tv) { view ->
            removeAndNotify(item, adapter, view)
        }
        holder.setOnClickListener(R.id.qty_ll) { view ->
            onItemFinishClick(this, item, holder)
        }
        applyItemStyle(holder, canFinishItem(item))
    }

    /**
     * Reloads the source list for the current process and state, applies the station filter,
     * rebuilds counts and filters.
     */
    override fun onSyncStopped() {
        super.onSyncStopped()
        countdownPosMap.clear()
        countdownStartMap.clear()
        countdownEndMap.clear()
        if (processes.isEmpty()) {
            loadProcessList()
        }
        clearSelectionState()
        if (productProcessMap.isEmpty() && !dataLoaded) {
            loadProcessProductMap()
        }
        if (currentProcessUid > 0L) {
            // The finished state in the finish panel, the in-progress state otherwise.
            val positionKey = if (finishPanelShown || isMainMode()) resolveProcessState(currentProcessUid, true) else resolveProcessState(currentProcessUid, false)
            productMakeState = positionKey
        }
        productList.clear()
        loadedOrders.clear()
        when (KdsRuntimeState.operateModel) {
            DISH_MODE -> {
                if (finishPanelShown) {
                    productList = loadProcessProducts(currentProcessUid, productMakeState, true)
                } else {
                    val sorted = KitchenItemManager.getInstance().getSortedByState(productMakeState)
                    productList = sorted
                    if (dataLoaded && currentProcessUid > 0L) {
                        // With relations loaded, items of other processes are removed.
                        productList = productList.filterTo(ArrayList()) { isProductInProcess(it.productUid, currentProcessUid) }
                    }
                    val selectedProcess = findProcessByUid(currentProcessUid)
                    if (selectedProcess != null && selectedProcess.isMergeSameDish == 1) {
                        productList = KitchenItemManager.getInstance().getMergedItems(
                            productList,
                            selectedProcess.isMergeDifTaste == 1,
                            selectedProcess.isMergeEatInAndTakeAway == 1
                        )
                    }
                }
            }
            ORDER_MODE -> loadedOrders = getOrderList()
        }
        // The station filter runs before counting.
        refreshStationFilter()
        // In the finish panel, order mode keeps only orders with items.
        if (finishPanelShown && KdsRuntimeState.operateModel == ORDER_MODE) {
            loadedOrders = loadedOrders.filterTo(ArrayList()) { filterOrderProducts(it).isNotEmpty() }
        }
        buildSearchNameCache()
        refreshCounters()
        // The keyword is read from the search box.
        searchKeyword = filterBySearchKeyWord(binding.keyWordEt.text?.toString())
        val targetView = allDishView ?: binding.allDishTv
        val keyword = if (canOperateOrder()) searchKeyword else null
        filterOrders(targetView, keyword)
        refreshAdapters()
        processAdapter?.notifyDataSetChanged()
        refreshProcessState()
    }

    /**
     * Example: table 12 and product 34 give "12#34".
     */
    internal fun buildTableProductKey(tableUid: Long, productUid: Long): String = "$tableUid#$productUid"

    private fun getOrderList(): ArrayList<KitchenOrderMo> = buildKitchenOrders(currentProcessUid, finishPanelShown)

    private fun getLoadedProcessName(): String =
        processes.firstOrNull { it.uid == currentProcessUid }?.name ?: ""

    private fun getActiveProcessName(): String =
        processes.firstOrNull { it.uid == currentProcessUid }?.name ?: ""

    /** Host-start poller posted on delayHandler (HostStartPoller); cancelled in onDestroy. */
    internal var hostStartPoller: Runnable? = null

    /** True while the finish panel (已X) is shown. */
    internal fun isMainMode(): Boolean = finishPanelShown

    internal fun isSubMode(): Boolean = !isMainMode()

    /** The dish can be part-finished in the quantity dialog. */
    internal fun canFinishItem(item: KitchenProductItem): Boolean =
        KdsSettings.getDishFinishType() == 2 && checkKitchenReady() && canBatchSplit(item, true)

    private fun clearSelectionState() {
        selectedCategoryUid = null
        pendingItemUid = null
    }

    private fun dismissSecondTip() {
        secondTipDialog?.dismiss()
        secondTipDialog = null
    }

    /** LAN control message kds_config_sync: the host's display settings, then a refresh. */
    private fun dispatchJsonMessage(obj: JSONObject) {
        if (obj.optString("type") != controlMessageType) return
        val settings = obj.optJSONObject("settings") ?: return
        // Missing keys keep the current values.
        KdsSettings.setOperateModel(settings.optString("operateModel", KdsRuntimeState.operateModel))
        KdsSettings.setDishShowType(settings.optInt("dishShowType", KdsRuntimeState.dishShowType))
        KdsSettings.setOrderShowType(settings.optInt("orderShowType", KdsRuntimeState.orderShowType))
        KdsRuntimeState.loadSettings()
        onDataRefresh()
    }

    /** Host: tells the clients that the display settings changed (reason given). */
    internal fun reasonChanged(reason: String) {
        AppLog.info("kds_config_sync reason=$reason")
        // Only a host broadcasts.
        if (!isRoleMatch(LanSyncRole.HOST)) return
        val settings = JSONObject()
            .put("operateModel", KdsRuntimeState.operateModel)
            .put("dishShowType", KdsRuntimeState.dishShowType)
            .put("orderShowType", KdsRuntimeState.orderShowType)
        kdsHelper?.broadcast(JSONObject().put("type", controlMessageType).put("reason", reason).put("settings", settings))
    }

    internal fun getMergedTaste(item: KitchenProductItem): String? {
        // Example: children with tastes A, and A and B, give "A,B".
        val items = item.mergedList?.takeIf { it.isNotEmpty() } ?: listOf(item)
        return items.flatMap { it.productAttributes.orEmpty() }.mapNotNull { it.attributeName }.distinct().joinToString(",")
    }

    /**
     * actionCode is not used.
     */
    private fun isAddNotify(actionCode: Int, item: NewNotifyResponse.ClientActionItem): Boolean =
        item.clientActionType == ClientActionType.Add

    /**
     * Example: a total of 4.5 becomes 4, so finishing 4 counts as whole.
     */
    private fun isQtyFinished(item: KitchenProductItem, finishQty: Int): Boolean = finishQty >= getTotalQty(item).toInt()

    private fun isRoleMatch(role: LanSyncRole): Boolean = KdsSettings.getLanSyncRole() == role.name

    /**
     * Returns the state unchanged.
     */
    private fun normalizeState(v2State: Int): Int = v2State

    private fun isReady(): Boolean = ::binding.isInitialized && ::mainHelper.isInitialized

    override fun setupViews(): Boolean {
        initMainHelper()
        noticeListener = object : NoticeCenter.Listener {
            override fun onNotice(notifyInformation: NotifyInformation) = runOnUiThread { mainHelper.refreshMainData() }
        }
        NoticeCenter.addListener(noticeListener)
        queryListener = object : FoodQueryLoader.Listener {}
        backgroundHandler = Handler(Looper.getMainLooper())
        return true
    }

    private fun refreshDeviceStatus() {
        showExitTipIfExpired()
        updateLanStatus()
    }

    private fun reloadPendingList() = mainHelper.refreshMainData()

    private fun scheduleActivityRefresh() {
        startRefreshLoop()
        scheduleRefresh(0)
    }

    private fun refreshProcessState() = refreshTimeoutMinutes()

    private fun reloadData() = refreshAll()

    private fun reconnect() = initKds(this)

    private fun onReloadClick() = initKds(this)

    /**
     * Replaces any shown tip and closes it after 3 s.
     */
    private fun showLaterToast(text: String) {
        dismissTimedTip()
        val dialog = DialogOperateTip.newInstance(context)
        dialog.setContent(text)
        dialog.show()
        timedTipDialog = dialog
        dismissRunnable = Runnable { dismissTimedTip() }
        delayHandler.postDelayed(dismissRunnable!!, 3000L)
    }

    private fun getCategoryIndexes(): ArrayList<DishCategoryIndex> {
        categoryIndexes.clear()
        for (item in productList) {
            val category = ProductDao.getInstance().queryByUid(item.productUid)?.sdkCategory
            // Items without a category take it from the product.
            if (item.categoryUid == 0L) item.categoryUid = category?.uid ?: 0L
            if (categoryIndexes.none { it.categoryUid == item.categoryUid }) {
                categoryIndexes.add(DishCategoryIndex(item.categoryUid, category?.name))
            }
        }
        return categoryIndexes
    }

    private fun getFinishedProducts(): ArrayList<KitchenProductItem> = categoryProductItems

    internal fun getManualHostIpCallback() = ManualHostIpCallback(this)

    // ---- called from package main (the callbacks and DishCategoryProductAdapter)

    fun getFinishedState(): Int = resolveProcessState(currentProcessUid, true)

    fun updateProductItem(item: KitchenProductItem) {
        KitchenItemManager.getInstance().updateItemWithParent(item)
        refreshAll()
    }

    fun handleKitchenOrder(order: KitchenOrderMo, isPrint: Boolean) = operateWholeOrder(order, isPrint)

    fun onKitchenOrderClick(holder: ViewHolder, order: KitchenOrderMo, clickable: Boolean) = bindOrderItem(holder, order, clickable)

    /**
     * Callback for clicks on an order card.
     */
    fun interface OrderItemClickCallback {
        fun onItemClick(holder: ViewHolder, kitchenOrder: KitchenOrderMo)
    }
}
