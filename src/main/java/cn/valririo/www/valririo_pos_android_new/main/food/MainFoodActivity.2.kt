package cn.valririo.www.valririo_pos_android_new.main.food

import android.view.View
import orderlist.OrderListAdapter
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import app.kds.KdsSettings
import helper.KdsDialogController
import app.kds.kitchen.FoodQueryLoader

/**
 * Kitchen display screen for food orders. It builds the query parameters for the current processes
 * and station, and shows item quantities relative to the current process.
 */
class MainFoodActivity : BaseMainActivity() {
    private var isRefreshing = false
    private var currentProcessUid = 0L
    private var pendingRunnable: Runnable? = null
    private var dataLoaded = false

    private lateinit var binding: ActivityMainFoodV2Binding
    private lateinit var adapter: OrderListAdapter
    private lateinit var mainHelper: MainHelper
    private lateinit var kdsHelper: KdsDialogController

    private var processes = ArrayList<SyncRestaurantKdsProcess>()
    private var processProductUids: Map<Long, Set<Long>> = HashMap()

    private fun onStartClick(view: View?) {
        this.mainHelper.start(this.binding.controlView)
    }

    private fun refreshOrders() {
        this.mainHelper.refresh()
    }

    private fun resetOrders() {
        this.mainHelper.refresh()
    }

    private fun onStopClick(view: View?) {
        this.mainHelper.stop(this.binding.controlView)
    }

    private fun bindQtyText(
        viewHolder: ViewHolder,
        kitchenProductItem: KitchenProductItem
    ) {
        val totalQty = getTotalQty(kitchenProductItem)
        val processSlot = getProcessSlot(this.currentProcessUid, true)
        // An item whose state has reached the current process's slot shows its full quantity;
        // earlier items show a remaining amount built from the finished and total counts.
        if (kitchenProductItem.v2_state >= processSlot) {
            viewHolder.getTextView(R.id.qty_tv).text = DecimalFormatUtil.format(totalQty)
            return
        }
        val countFinishedQty = countFinishedQty(kitchenProductItem)
        viewHolder.getTextView(R.id.qty_tv).text = formatRemainQty(countFinishedQty, totalQty)
    }

    private fun buildDataSource(): FoodQueryLoader.FoodQueryParams {
        // The process list loads first. The product map loads only on a later call, once processes
        // exist, and only while it is still empty and no load has finished.
        if (this.processes.isEmpty()) {
            loadProcessList()
        } else if (this.processProductUids.isEmpty() && !this.dataLoaded) {
            loadProcessProductMap()
        }
        // Station filters apply only when a station with a positive uid is selected. Otherwise all
        // three sets stay empty.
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
        val itemLoader: (Long) -> List<KitchenProductItem> = object :
            Function1<Long, List<KitchenProductItem>> {
            // The state code is looked up for each process before its items load, so each process
            // is queried with its own code.
            override fun invoke(processUid: Long): List<KitchenProductItem> {
                val stateCode = getProcessStateCode(
                    this@MainFoodActivity,
                    processUid,
                    false
                )
                // A failed load yields an empty list
                return try {
                    loadProcessItems(this@MainFoodActivity, processUid, stateCode, false)
                } catch (ignored: Throwable) {
                    emptyList()
                }
            }
        }
        // Order names are not looked up here; every uid gets the same constant.
        val orderNameLoader: (Long) -> String = { _: Long -> "" }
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
                return isOrderVisible(
                    this@MainFoodActivity,
                    processUid,
                    kitchenUid,
                    desktopNo,
                    tableUids,
                    channelCodes,
                    orderSourceMap
                )
            }
        }
        // Log messages passed to the loader are dropped.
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

    private fun getProductLabel(productUid: Long): String {
        val itemLock = getProductCache(productUid)
        // Only weighing products get their trimmed unit name as a label; all others get no label
        // text.
        return if (itemLock.isWeighting) itemLock.trimmedUnitName else ""
    }
}
