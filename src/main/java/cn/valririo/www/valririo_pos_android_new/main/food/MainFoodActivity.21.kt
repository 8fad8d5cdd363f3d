package cn.valririo.www.valririo_pos_android_new.main.food

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import helper.KdsHelper
import kitchen.KitchenItemManager as KitchenProductItemDao2
import org.json.JSONObject

class MainFoodActivity : BaseMainActivity() {
    private lateinit var binding: ActivityMainFoodV2Binding
    private lateinit var mainHelper: MainHelper
    private var isRefreshing: Boolean = false
    private var finishPanelShown: Boolean = false
    private var currentProcessUid: Long = 0L
    private var productMakeState: Int = 1
    private var processes: ArrayList<SyncRestaurantKdsProcess> = ArrayList()
    private var dataLoaded: Boolean = false
    private var timeOutWarnTime: Long = 0L
    private var kdsHelper: KdsHelper? = null
    private var processAdapter: CommonRecyclerViewAdapter<SyncRestaurantKdsProcess>? = null
    private var allDishView: View? = null
    private var mainProductAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null
    private var cookingAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null
    private var finishedAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null
    private var productList: ArrayList<KitchenProductItem> = ArrayList()
    private var allOrders2: ArrayList<KitchenOrderMo> = ArrayList()
    private var categoryUidList: ArrayList<Long> = ArrayList()
    private var productProcessMap: Map<Long, Set<Long>> = HashMap()
    private var searchKeyword: String = ""
    private val countdownPosMap: MutableMap<Long, Int> = mutableMapOf()
    private val countdownStartMap: MutableMap<Long, Int> = mutableMapOf()
    private val countdownEndMap: MutableMap<Long, Int> = mutableMapOf()
    private val confirmDeadlines: MutableMap<Long, Long> = mutableMapOf()

    /**
     * The keyword is ignored (empty) whenever orders cannot be operated.
     */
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
        // The warning line shows only when the order carries a non-empty warning.
        holder.setVisible(R.id.order_warn_msg_tv, !TextUtils.isEmpty(kitchenOrder.warnMessage))
        holder.setText(R.id.order_warn_msg_tv, kitchenOrder.warnMessage)
        holder.setVisible(R.id.order_delivery_time_tv, kitchenOrder.isReservationDeliveryOrder())
        holder.setText(R.id.order_delivery_time_tv, kitchenOrder.deliveryTimeShow)
        val orderDetailItems = getOrderProducts(kitchenOrder)
        val adapter = OrderProductAdapter(orderDetailItems, this, baseActivity)
        adapter.setOnItemClickListener { view, itemHolder, position ->
            onOrderDetailItemClick(this, isItemClickable, orderDetailItems, kitchenOrder, view, itemHolder, position)
        }
        holder.getView<RecyclerView>(R.id.product_rv).apply {
            setAdapter(adapter)
            layoutManager = LinearLayoutManager(baseActivity, RecyclerView.VERTICAL, false)
        }
        val waitMinute = DateUtils.getDistanceTime(kitchenOrder.datetime, DateUtils.getCurrentDateStr())
        // The wait is capped so the label never exceeds three digits, e.g. 1200 minutes shows
        // "999".
        holder.setText(R.id.wait_time_tv, minOf(waitMinute, 999L).toString())
        val bottomPanel = holder.getView<LinearLayout>(R.id.bottom_panel_ll)
        val stateDescTv = holder.getView<TextView>(R.id.state_desc_tv)
        val orderPickTv = holder.getView<TextView>(R.id.order_pick_tv)
        // Holders are recycled, so the label, backgrounds and activated flag are reset first.
        // Without this, an earlier order's timeout styling would stay on this card.
        stateDescTv?.text = ""
        stateDescTv?.background = resources.getDrawable(R.drawable.v2_bg_white_left_radius2)
        bottomPanel?.background = resources.getDrawable(R.drawable.v2_bg_gray_bottom_radius4)
        bottomPanel?.isActivated = false
        holder.getView<TextView>(R.id.order_total_qty_tv)?.text = buildOrderTotalQty(kitchenOrder)
        if (!isDishFinish()) {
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
            when {
                // One bind method serves three lists, so the adapter is matched by identity to
                // choose which map records this row position.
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
        mainHelper.showProductName(holder.getTextView(R.id.name_tv), item, timeOutWarnTime, isProductFinished(item))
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
        // Follow-up visibility is overridden only for finish type 1 or the finished view.
        // Otherwise the visibility set by bindProductActions stays.
        if (KdsSettings.getDishFinishType() == 1 || isDishFinish()) {
            holder.setVisible(
                R.id.action_follow_up_ll,
                if (categoryUidList.contains(item.uniqueUid)) View.VISIBLE else View.GONE
            )
        }
        holder.setActivated(R.id.action_follow_up_ll, isDishFinish())
        holder.itemView.setSelected(isDishFinish())
        holder.setText(
            R.id.action_desc_tv,
            processes.firstOrNull { it.uid == currentProcessUid }?.let { it.name + "完成" } ?: ""
        )
        holder.setVisible(R.id.action_desc_tv, if (isDishFinish()) View.GONE else View.VISIBLE)
        holder.setOnClickListener(R.id.re_back_tv) { view ->
            onRemoveItemClick(this, item, adapter, view)
        }
        holder.setText(
            R.id.re_back_tv,
            getString(if (isDishFinish()) R.string.re_back_str else R.string.cancle_str)
        )
        holder.setText(
            R.id.close_time_tv,
            if (isDishFinish()) getString(R.string.close_tv)
            else getCloseTimeText(item.uniqueUid) ?: getString(R.string.close_three_tv)
        )
        holder.setOnClickListener(R.id.close_time_tv) { view ->
            onCloseTimeClick(this, item, adapter, view)
        }
        holder.setOnClickListener(R.id.qty_ll) { view ->
            onProductClick(this, item, holder, view)
        }
        applyItemStyle(holder, getItemEnableStyle(item))
    }

    override fun onSyncStopped() {
        super.onSyncStopped()
        // Row positions recorded during earlier binds point into lists about to be replaced, so
        // all three maps are emptied before reloading.
        countdownPosMap.clear()
        countdownStartMap.clear()
        countdownEndMap.clear()
        // The process list is loaded only while empty, so later syncs reuse it.
        if (processes.isEmpty()) {
            loadProcessList()
        }
        clearSelectionState()
        // The process/product map is requested only while it is empty and not yet marked loaded.
        if (productProcessMap.isEmpty() && !dataLoaded) {
            loadProcessProductMap()
        }
        // With no process selected, productMakeState keeps its previous value (initially 1).
        // Otherwise the slot comes from the finished side when the finish panel is shown or dishes
        // are finished.
        if (currentProcessUid > 0L) {
            val positionKey = if (finishPanelShown || isDishFinish()) getProcessSlot(currentProcessUid, true) else getProcessSlot(currentProcessUid, false)
            productMakeState = positionKey
        }
        productList.clear()
        allOrders2.clear()
        // The mode is matched by exact string, and the lists were just cleared. Any other mode
        // value leaves both the product and order lists empty.
        when (KdsRuntimeState.operateModel) {
            "菜品模式" -> {
                if (finishPanelShown) {
                    productList = getDisplayProducts(currentProcessUid, productMakeState, true)
                } else {
                    val sorted = KitchenProductItemDao2.getInstance().getSortedByState(productMakeState)
                    productList = sorted
                    // The per-process filter applies only after the process/product map has loaded
                    // and a real process (uid > 0) is chosen. Before that, every item for the
                    // state is kept.
                    if (dataLoaded && currentProcessUid > 0L) {
                        productList = productList.filterTo(ArrayList()) { isProcessEnabled(it.productUid, currentProcessUid) }
                    }
                    val selectedProcess = findProcessByUid(currentProcessUid)
                    // Merging happens only when the selected process has isMergeSameDish == 1. Its
                    // other two flags decide whether differing tastes and eat-in/take-away items
                    // may merge.
                    if (selectedProcess != null && selectedProcess.isMergeSameDish == 1) {
                        productList = KitchenProductItemDao2.getInstance().getMergedItems(
                            productList,
                            selectedProcess.isMergeDifTaste == 1,
                            selectedProcess.isMergeEatInAndTakeAway == 1
                        )
                    }
                }
            }
            "整单模式" -> allOrders2 = getOrderList()
        }
        refreshStationFilter()
        // In whole-order mode with the finish panel shown, orders with no products to show are
        // dropped so no empty cards appear.
        if (finishPanelShown && KdsRuntimeState.operateModel == "整单模式") {
            allOrders2 = allOrders2.filterTo(ArrayList()) { getOrderProducts(it).isNotEmpty() }
        }
        buildSearchNameCache()
        refreshCounters()
        // A search keyword is applied only when orders can be operated; otherwise filterOrders
        // receives null.
        searchKeyword = filterBySearchKeyWord(binding.searchEt.text?.toString())
        // binding.allDishTv is used until allDishView has been assigned.
        val targetView = allDishView ?: binding.allDishTv
        val keyword = if (canOperateOrder()) searchKeyword else null
        filterOrders(targetView, keyword)
        refreshAdapters()
        processAdapter?.notifyDataSetChanged()
        refreshProcessState()
    }

    /**
     * Key joins both uids with '#', e.g. table 12 and product 345 give "12#345".
     */
    private fun buildTableProductKey(tableUid: Long, productUid: Long): String = "$tableUid#$productUid"

    private fun getOrderList(): ArrayList<KitchenOrderMo> = buildKitchenOrders(currentProcessUid, finishPanelShown)

    private fun getCurrentProcessName2(): String =
        processes.firstOrNull { it.uid == currentProcessUid }?.name ?: ""

    private fun getActiveProcessName(): String =
        processes.firstOrNull { it.uid == currentProcessUid }?.name ?: ""
}
