package cn.valririo.www.valririo_pos_android_new.main.food

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.squareup.otto.Subscribe
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.hostclient.communication.entity.ForwardBody
import cn.valririo.www.hostclient.communication.entity.NoticeType
import cn.valririo.www.hostclient.communication.entity.NotifyInformation
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.otto.InitEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.PendingOrderNotifyEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.otto.WebOrderEvent
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.util.GsonUtils
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import config.CategoryConfig
import dialog.KdsDialogController
import filelog.FileLogger
import kds.Prefers
import app.kds2.TypeCode
import kitchen.KitchenOrderMoExtDao
import logging.Logger
import network.NetworkMonitor
import notice.NoticeCenter
import orderlist.OrderListAdapter
import app.reminder.ReminderDispatcher
import report.ProcessReport
import startup.InitHelper
import kotlin.jvm.internal.Ref

// Lifecycle callbacks and event handlers of the main food screen.
public class MainFoodActivity : BaseMainActivity() {
  private lateinit var binding: ActivityMainFoodV2Binding

  private lateinit var eventListener: NoticeCenter.Listener

  private lateinit var backgroundHandler: Handler

  private val mainHandler: Handler = Handler(Looper.getMainLooper())

  private var pendingRunnable: Runnable? = null

  private var processes: ArrayList<SyncRestaurantKdsProcess> = ArrayList<SyncRestaurantKdsProcess>()

  private var productProcessMap: Map<Long, Set<Long>> = HashMap<Long, Set<Long>>()

  private var isRefreshing: Boolean = false

  private var dataLoaded: Boolean = false

  private var adapter: OrderListAdapter? = null

  private var clearTask: Runnable? = null

  private var kdsHelper: KdsDialogController? = null

  private var clientConnected: Boolean = false

  /**
   * Linked maps keep entries in insertion order.
   */
  private val confirmDeadlines: MutableMap<Long, Long> = LinkedHashMap<Long, Long>()

  private val countdownHolders: HashMap<Long, CountdownHolder> = HashMap<Long, CountdownHolder>()

  private var cachedStationUid: Long = 0

  private val countdownStartMap: MutableMap<Long, Int> = LinkedHashMap<Long, Int>()

  private var kdsStatusHolder: NetworkMonitor? = null

  private var deferredRunnable: Runnable? = null

  private var pendingCallback: Runnable? = null

  protected override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val binding = ActivityMainFoodV2Binding.inflate(getLayoutInflater())
    this.binding = binding
    setContentView(binding.getRoot())
    initBase()
    // When this check fails, views, click listeners, the order listener and periodic refresh are
    // never set up.
    if (!checkCustomWorkOrder()) {
      return
    }
    initViews()
    bindClickListeners()
    refreshStationName()
    startKitchenOrderListener()
    startPeriodicRefresh()
    // Posting defers the first reload until the root view is attached, after onCreate has
    // returned.
    binding.getRoot().post { onReloadClick(this) }
    // Called with whether the external network is reachable.
    this.kdsStatusHolder = NetworkMonitor(this_) { result ->
      if (getLastSyncResult(this) != result) {
        // The stored result is updated first, so only a change in reachability triggers a refresh;
        // repeated identical results do nothing.
        setLastSyncResult(this, result)
        runOnUiThread { doKitchenRefresh(this) }
        if (result) {
          reloadPendingList(this)
        } else {
          FileLogger.getInstance().info("kdsV2 外网不可用：厨打单据同步可能不可用，已提示用户检查网络/认证/外网")
          val t = getOperateTipDialog(this)
          // The finish check runs after 1500 ms, and only when no operate-tip dialog is on screen.
          if (t == null || !t.isShowing()) {
            delayFinishCheck(this, 1500L)
          }
        }
      }
    }
  }

  protected override fun onDestroy() {
    reportSessionEnd()
    // Pending callbacks are removed before state is reset and helpers destroyed, so none runs
    // against a torn-down screen.
    this.pendingRunnable?.let { backgroundHandler.removeCallbacks(it) }
    this.pendingRunnable = null
    kdsStatusHolder?.stop()
    cancelTimeoutTask()
    dismissDelayedTip()
    dismissSecondTip()
    clearTask?.let { mainHandler.removeCallbacks(it) }
    this.pendingCallback?.let { mainHandler.removeCallbacks(it) }
    this.deferredRunnable?.let { mainHandler.removeCallbacks(it) }
    cancelPendingTasks()
    // Passing null removes every pending callback and message on this shared handler, not only
    // this screen's.
    Prefers.handler?.removeCallbacksAndMessages(null)
    resetState()
    this.kdsHelper?.destroy()
    CategoryConfig.clear()
    adapter?.setListener(null)
    adapter?.release()
    // The listener is removed before super.onDestroy so no notice reaches this screen after it is
    // gone.
    NoticeCenter.removeListener(eventListener)
    super.onDestroy()
  }

  @Subscribe
  public fun onInitEvent(event: InitEvent) {
    // Logout happens only when the screen is already exiting.
    if (isExiting() && event.type == 6) {
      logout()
    }
  }

  @Subscribe
  public fun onLoadingEvent(event: LoadingEvent) {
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
    Logger.logValue(tag + " >>>> onPendingOrderNotifyEvent type = ", notifyInformation.getNotifyType())
    if (notifyInformation.getNotifyType() == NotifyType.NOTIFY_NEW_NOTIFY) {
      handleNewNotify(notifyInformation)
      return
    }

    // Apart from new notifications, a notification acts only when its code is 0.
    if (notifyInformation.getCode() == 0) {
      when (notifyInformation.getNotifyType()) {
        NotifyType.NOTIFY_INIT_SCENE -> {
          Logger.log("lqj-- NotifyType.NOTIFY_INIT_SCENE")
          binding.getRoot().post { resetOrders(this) }
        }

        NotifyType.NOTIFY_SYNC -> {
          Logger.log("lqj-- NotifyType.NOTIFY_SYNC")
          // Pending orders named by the sync are deleted before the reminder actions are queued.
          handleDeletePendingOrders(notifyInformation.getActionItem())
          // The view state is captured before the new actions are queued, so the voice reminder
          // compares against the state as it was before this sync.
          val previousViewState: ReminderDispatcher.MatchContext = buildViewState()
          ReminderDispatcher.enqueueActions(notifyInformation.getActionItem())
          binding.getRoot().post { dispatchVoiceReminder(this, previousViewState) }
        }

        NotifyType.NOTIFY_FORWARD -> {
          Logger.log("lqj-- NotifyType.NOTIFY_FORWARD")
          val forwardBodyJson: String? = notifyInformation.getCallbackData()?.getForwardBodyJson()
          // A ref holder lets the posted lambda read an id set inside the try; it stays null
          // unless an invalid web-order notice with a uid arrives.
          val invalidWebOrderId: Ref.ObjectRef<Long?> = Ref.ObjectRef<Long?>()
          try {
            if (forwardBodyJson != null && !forwardBodyJson.isEmpty()) {
              val forwardBody = GsonUtils.getGson().fromJson(forwardBodyJson, ForwardBody::class.java)
              val noticeUid: Long? = NoticeCenter.getOrderUid(forwardBody)
              val noticeType: Int? = forwardBody?.noticeType
              val webOfferValue: Int = NoticeType.WebOrderOfferKitchen.getValue()
              // Anything that is not a kitchen offer is checked for an invalid web order, which
              // marks the order's process state as -1.
              if (noticeType == null || noticeType != webOfferValue) {
                val webInvalidValue: Int = NoticeType.WebOrderInvalid.getValue()
                if (noticeType != null && noticeType == webInvalidValue && noticeUid != null) {
                  invalidWebOrderId.element = noticeUid
                  KitchenOrderMoExtDao.updateProcessState(noticeUid, -1)
                  // A reporting failure does not undo the local state update above it.
                  try {
                    ProcessReport.send(noticeUid, forwardBody.noticeType, -1)
                  } catch (e: Throwable) {
                    // reporting failures are ignored
                  }
                }
              } else {
                // An offered order takes the slot of the first process, or 0 when no processes are
                // loaded.
                val defaultSlot: Int = if (processes.isNotEmpty()) {
                  getProcessSlot(processes.get(0).getUid(), false)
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
            // A parse failure is only logged; the reminder below is still posted, with no id.
            FileLogger.getInstance().error("MainFoodActivity NOTIFY_FORWARD parse error: " + e.message)
          }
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

      8884, 8885 -> {
        restartKds()
      }

      else -> {}
    }
  }

  @Subscribe
  public fun onRefreshEvent(event: RefreshEvent) {
    if (event.type == 68) {
      Logger.log("RefreshEvent.TYPE_TYPE_REFRESH_RESTAURANT_KDS_STATION")
      resetState()
      // Removing the earlier task first means a burst of refresh events within 500 ms rebuilds the
      // station grid once.
      clearTask?.let { mainHandler.removeCallbacks(it) }
      clearTask = Runnable {
        refreshStationGrid(this)
      }
      mainHandler.postDelayed(clearTask!!, 500L)
    }
  }

  protected override fun onResume() {
    super.onResume()
    refreshStationName()
    // On resume the finish check runs without delay.
    delayFinishCheck(this, 0L)
    maybeShowNotice()
    refreshDeviceStatus()
    reportSessionStart()
  }

  @Subscribe
  public fun onSericeInitedOK(event: InitEvent) {
    Logger.log("DDDDDDDDD onSericeInitedOK")
    if (event.type == 0) {
      InitHelper.initialize()
    }
  }

  protected override fun onStart() {
    super.onStart()
    // The network monitor runs only between onStart and onStop.
    kdsStatusHolder?.start()
  }

  protected override fun onStop() {
    kdsStatusHolder?.stop()
    dismissDelayedTip()
    super.onStop()
  }

  @Subscribe
  public fun onWebOrderEvent(event: WebOrderEvent) {
    if (event.type == 0) {
      FileLogger.getInstance().info("MainFoodActivity -- onWebOrderEvent来新网单了")
      binding.getRoot().post { reloadMainData(this) }
    }
  }

  public override fun onOrderReceived(kitchenOrder: KitchenOrderMo) {
    super.onOrderReceived(kitchenOrder)
  }

  public fun bindKitchenOrder(holder: ViewHolder, kitchenOrder: KitchenOrderMo) {
    bindOrderItem(holder, kitchenOrder, true)
  }
}
