package cn.valririo.www.valririo_pos_android_new.main.food

import android.view.View
import app.kds.KdsSettings
import app.reminder.ReminderDispatcher
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.util.DecimalFormatUtil
import java.math.BigDecimal
import kotlin.jvm.internal.Ref
import kitchen.KitchenProductSplitDao
import kitchen.SyncRestaurantKdsProcessDao
import logging.Logger
import app.kds.kitchen.FoodQueryLoader
import app.kds.kitchen.KitchenOrderFilter
import dialog.KdsDialogController

class MainFoodActivity : BaseMainActivity() {
    companion object {
        private fun onVoiceReminderMatched(
            activity: MainFoodActivity,
            voiceReminderMatchContext: ReminderDispatcher.MatchContext,
        ) {
            activity.mainHelper.playVoiceReminder(voiceReminderMatchContext)
        }

        private fun onMenuButtonClick(activity: MainFoodActivity, v: View?) {
            activity.mainHelper.showMainMenu(activity.binding.anchorView)
        }

        private fun onSecondaryButtonClick(activity: MainFoodActivity, v: View?) {
            activity.mainHelper.showSecondaryMenu(activity.binding.anchorView)
        }

        private fun onRetryClick(activity: MainFoodActivity, v: View?) {
            activity.leaveFinishPanel()
        }

        private fun showWebOrderAbandonReminder(
            invalidWebOrderId: Ref.ObjectRef<Long?>,
            activity: MainFoodActivity,
        ) {
            val filterPassed = invalidWebOrderId.element?.let {
                FoodQueryLoader.shouldRemindInvalidOrder(it, activity.buildDataSource())
            } ?: false
            // The alert sound plays even when there is no order id or the reminder is filtered
            // out; only the dialog depends on the filter.
            activity.mainHelper.playAlert()
            val orderId = invalidWebOrderId.element
            if (orderId != null) {
                if (filterPassed) {
                    FoodQueryLoader.showInvalidOrderReminder(activity, orderId, activity.eventListener)
                } else {
                    Logger.getInstance().log("kdsV2 网单作废提醒过滤后不弹窗, orderId=$orderId")
                }
            }
        }

        private fun onRefreshButtonClick(activity: MainFoodActivity, view: View?) {
            activity.doKitchenRefresh()
        }

        private fun onPendingCompleted(
            activity: MainFoodActivity,
            key: Long,
            pendingContext: BatchState,
            item: KitchenProductItem,
        ) {
            // The task, its deadline and any stored context are all dropped for this key before
            // completing, so the same key is not completed twice from the stored state.
            activity.pendingTasks.remove(key)
            activity.confirmDeadlines.remove(key)
            // A context stored for this key takes precedence over the one captured when scheduling
            val completionContext = activity.batchStates.remove(key) ?: pendingContext
            // The shared refresh task is cancelled only once no confirmation deadline is left, so
            // other pending keys keep it running.
            if (activity.confirmDeadlines.isEmpty()) {
                activity.cancelRefreshTask()
            }
            // The item is completed only while the activity is alive; otherwise the bookkeeping
            // above is still cleared.
            if (activity.isActivityAlive()) {
                activity.completeItem(
                    currentItem = item,
                    needCheckCompleteUniqueUid = false,
                    operateProcessUid = completionContext.processUid,
                    operateProductMakeState = completionContext.productMakeState,
                    operateProcessTimeoutMin = completionContext.processTimeoutMin
                )
            }
        }
    }

    private lateinit var eventListener: FoodQueryLoader.Listener

    private lateinit var binding: ActivityMainFoodV2Binding
    private lateinit var mainHelper: MainHelper
    private var productItems = ArrayList<KitchenProductItem>()
    private var processes = ArrayList<SyncRestaurantKdsProcess>()
    private var currentProcessUid = 0L
    /**
     * These three maps share the same key; LinkedHashMap keeps insertion order.
     */
    private val pendingTasks: MutableMap<Long, Runnable> = LinkedHashMap()
    private val confirmDeadlines: MutableMap<Long, Long> = LinkedHashMap()
    private val batchStates: MutableMap<Long, BatchState> = LinkedHashMap()
    private var pendingRunnable: Runnable? = null
    private var isRefreshing = false
    private var kdsHelper: KdsDialogController? = null

    private fun getCurrentProcessName(): String {
        // Use the loaded processes first, then non-deleted rows from storage, then a fixed label.
        return processes.firstOrNull { it.uid == currentProcessUid }?.name
            ?: SyncRestaurantKdsProcessDao.query("isDeleted=?", arrayOf("0"))
                .firstOrNull { it.uid == currentProcessUid }?.name
            ?: "当前工序"
    }

    /**
     * A null item is unfinished; the item counts as finished when it or any merged item has state
     * 5.
     */
    private fun isItemFinished(item: KitchenProductItem?): Boolean =
        item != null && (item.state == 5 || item.mergedList.orEmpty().any { it.state == 5 })

    private fun hasSplitSourceItems(item: KitchenProductItem): Boolean {
        // Resolve the original item: split record first, then the sort source, then the item itself
        val sourceUid = KitchenProductSplitDao.getSplitExt(item.uid)?.sourceUid
            ?: item.sortSourceUid.takeIf { it > 0L }
            ?: item.uid
        // True when any split exists for the resolved source, even if this item is not itself a
        // split.
        return KitchenProductSplitDao.getSplitsBySourceUid(sourceUid).isNotEmpty()
    }

    private fun buildKitchenOrders(processUid: Long, finishedBoard: Boolean): ArrayList<KitchenOrderMo> {
        val items = loadProductItems(processUid, finishedBoard)
        // Returning early skips the order lookup when there are no items.
        if (items.isEmpty()) {
            return ArrayList()
        }
        // Prefer orderUniqueUid when positive, else orderUid; ids that are still not positive are
        // dropped, and the set removes duplicates shared by several items.
        val orderIds = items.mapNotNull { item ->
            val uid = item.orderUniqueUid.takeIf { it > 0L } ?: item.orderUid
            uid.takeIf { it > 0L }
        }.toSet()
        val orderMap = loadOrdersByUids(orderIds)
        // With no matching orders nothing can be shown, so the station filters are never loaded.
        if (orderMap.isEmpty()) {
            return ArrayList()
        }
        val selectedStationUid = KdsSettings.getSelectedStationUid()
        // Station restrictions are loaded only for a positive station uid; otherwise default
        // constraints are passed.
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
            canFinishItem = { item -> canFinishItem(item, processUid, finishedBoard) },
            productUidFilter = ProductUidFilter(processUid, this),
            stationConstraints = stationConstraints,
            channelSourceMatcher = ChannelSourceMatcher
        )
    }

    private fun buildOrderTotalQty(kitchenOrder: KitchenOrderMo): CharSequence {
        // A null qty counts as zero, e.g. 2 + null + 1.5 gives 3.5.
        var total = BigDecimal.ZERO
        kitchenOrder.productItems.orEmpty().forEach { item ->
            total = total.add(item.qty ?: BigDecimal.ZERO)
        }
        return getString(R.string.order_total_qty, DecimalFormatUtil.dcm2String(total))
    }

}
