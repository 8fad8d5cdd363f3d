package cn.valririo.www.valririo_pos_android_new.main.food

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.mo.kdsV2Valririo.KitchenExtStockData
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMoExt
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItemExt
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductSplitExt
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.util.GsonUtils
import config.AppConfig
import app.kds.KdsSettings
import app.kds.kitchen.KdsOperateDialog
import kitchen.KitchenProductSplitDao
import lansync.AppLog
import lansync.KdsDialogController
import logging.Logger
import org.json.JSONObject
import java.math.BigDecimal

class MainFoodActivity : BaseMainActivity() {

    // V2 绑定
    private lateinit var binding: ActivityMainFoodV2Binding

    // V2 状态变量
    private var clientConnected = false
    private var clientReconnecting = false
    private var searchingHost = false
    private var isRefreshing = false
    private var connectFailed = false
    private var activeFilterIndex = 0
    private var kdsController: KdsOperateDialog? = null
    private var kdsHelper: KdsDialogController? = null
    private lateinit var mainHelper: MainHelper

    // V2 悬浮完成状态
    private var finishPanelShown = false

    // "全部"根视图引用
    private var allDishView: View? = null

    // 是否按加工流程过滤菜品
    private var processFilterEnabled = false

    private var orders = ArrayList<KitchenOrderMo>()
    private var processes = ArrayList<SyncRestaurantKdsProcess>()

    // 商品 uid -> 所属加工流程 uid 集合
    private var productProcessMap: Map<Long, Set<Long>> = HashMap()
    private val uidMap: MutableMap<Long, Long> = LinkedHashMap()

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
            showProcessPicker2(binding.allDishTv2)
        }
    }

    private fun formatRemainQty(finishQty: Int, totalQty: BigDecimal): CharSequence {
        val remain = totalQty.subtract(BigDecimal(finishQty))
        return DecimalFormatUtil.dcm2String(remain)
    }

    private fun sendOrderExtData(list: List<KitchenOrderMoExt>) {
        // Without a LAN role, nothing is sent. A null kdsHelper also drops the data without any
        // message.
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

    private fun updateLanStatus() {
        // A stored role that is missing or not a known name falls back to NONE, so the pill still
        // shows "not set".
        val role = try {
            LanSyncRole.valueOf(KdsSettings.getLanSyncRole())
        } catch (e: Exception) {
            LanSyncRole.NONE
        }
        when (role) {
            LanSyncRole.HOST -> {
                // With no helper, the host is shown as offline.
                val isOnline = kdsHelper?.isHostOnline == true
                if (isOnline) {
                    showStatusPill("主机在线",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_host_online_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_host_online)
                } else if (connectFailed) {
                    showStatusPill("主机启动中...",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_host_online_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_host_online)
                } else {
                    showStatusPill("主机离线",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_host_online_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_host_online)
                }
            }
            LanSyncRole.CLIENT -> {
                if (clientConnected) {
                    showStatusPill("连接成功",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_client_online_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_client_ok)
                } else if (isRefreshing) {
                    showStatusPill("正在连接主机...",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_client_offline_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_client_offline)
                } else if (searchingHost) {
                    // While searching, a positive activeFilterIndex is shown as the seconds left
                    // until the next try.
                    val searchText = if (activeFilterIndex > 0) {
                        "未发现主机，${activeFilterIndex}s后重试"
                    } else {
                        "正在搜索主机..."
                    }
                    showStatusPill(searchText,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_client_offline_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_client_offline)
                } else if (clientReconnecting) {
                    showStatusPill("分机断开，正在重连...",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_client_offline_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_client_offline)
                } else {
                    showStatusPill("连接失败，请确认主机",
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_client_offline_white,
                        cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_client_offline)
                }
            }
            LanSyncRole.NONE -> {
                showStatusPill("未设置主分机",
                    cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_ic_machine_un_set_white,
                    cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.drawable.v2_selector_pill_unset)
            }
            else -> {
            }
        }
    }

    // 复制出一份只含打印数量的菜品
    private fun createPrintItem(sourceItem: KitchenProductItem, printQty: Int): KitchenProductItem? {
        // A quantity of zero or less yields no copy, so callers can skip the item with `?:
        // continue`.
        if (printQty <= 0) {
            return null
        }
        val item = sourceItem.clone() ?: return null
        item.setQty(BigDecimal.valueOf(printQty.toLong()))
        // The copy carries only the print quantity. Its finished count is reset and its merge
        // links are cleared, so getFinishQty and getTotalQty treat it as a single item.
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
        // The total is cut to a whole number before it is used as the upper bound.
        val totalQty = getTotalQty(item).toInt().coerceAtLeast(0)
        val mergedList = item.mergedList
        var finishQty = 0
        if (mergedList != null) {
            for (child in mergedList) {
                finishQty += clampPartFinishQty(child)
            }
        }
        // The sum of the children's finished counts is capped at the merged total. With a total of
        // 3 and children finished 2 and 2, the result is 3. A total below zero is treated as 0.
        return finishQty.coerceIn(0, totalQty)
    }

    private fun sendProductExtData(list: List<KitchenProductItemExt>) {
        if (!isLanSyncActive()) {
            AppLog.log("[APP] 未设置主分机，跳过发送产品数据")
            return
        }
        val data = KitchenExtStockData()
        data.setKitchenProductItemExtList(list)
        kdsHelper?.send(JSONObject(GsonUtils.toJson(data)))
    }

    private fun openProcessPanel(anchorView: View) {
        // The process list is loaded first, so the single-process check below sees current data.
        if (processes.isEmpty()) {
            loadProcessList()
        }
        // With only one process there is nothing to choose, so its finish panel opens directly.
        if (processes.size == 1) {
            showFinishPanel(processes[0].uid)
            return
        }
        showProcessPicker2(anchorView)
    }

    // 取出尚未完成的数量作为待打印菜品
    private fun getUnprintedItems(item: KitchenProductItem): List<KitchenProductItem> {
        if (item.isMergedMain) {
            val list = ArrayList<KitchenProductItem>()
            val mergedList = item.mergedList
            if (mergedList != null) {
                for (child in mergedList) {
                    val qty = child.qty ?: BigDecimal.ZERO
                    val totalQty = qty.toInt().coerceAtLeast(0)
                    // Each child prints only what is left: its own quantity minus its finished
                    // count, never below 0. For example, 5 ordered and 2 finished prints 3. A
                    // child with nothing left is skipped, because createPrintItem returns null for
                    // 0.
                    val printItem = createPrintItem(child, (totalQty - clampPartFinishQty(child)).coerceAtLeast(0))
                        ?: continue
                    list.add(printItem)
                }
            }
            return list
        }
        val qty = item.qty
        // A plain item gets the same left-over amount as a merged child. A merged item's amounts
        // are worked out separately for each child in splitPrintItems.
        return splitPrintItems(item,
            ((qty ?: BigDecimal.ZERO).toInt().coerceAtLeast(0) - clampPartFinishQty(item)).coerceAtLeast(0))
    }

    // 称重数量：合并菜品取子项之和，否则取称重数，称重商品再取总数
    private fun getDisplayScaleQty(item: KitchenProductItem?): BigDecimal? {
        if (item == null || !AppConfig.scaleQtyEnabled) {
            return null
        }
        if (item.isMergedMain) {
            val mergedList = item.mergedList
            if (!mergedList.isNullOrEmpty()) {
                var sum = BigDecimal.ZERO
                var found = false
                for (child in mergedList) {
                    val childQty = getDisplayScaleQty(child)
                    // Only positive child weights are added up. If no child has one, the item's
                    // own scale quantity is used instead.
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
        // A weighed item with no scale quantity falls back to its total quantity. For a merged
        // item this is the merged total.
        if (!isWeighedItem(item)) {
            return null
        }
        val allQty = if (item.isMergedMain) item.mergedItemAllQty else item.qty
        return if (allQty != null && allQty > BigDecimal.ZERO) allQty else null
    }

    private fun sendSplitExtData(list: List<KitchenProductSplitExt>) {
        if (!isLanSyncActive()) {
            AppLog.log("[APP] 未设置主分机，跳过发送拆分数据")
            return
        }
        val data = KitchenExtStockData()
        data.setKitchenProductSplitExtList(list)
        kdsHelper?.send(JSONObject(GsonUtils.toJson(data)))
    }

    private fun collectUnprintedItems(items: List<KitchenProductItem>): List<KitchenProductItem> {
        val list = ArrayList<KitchenProductItem>()
        for (item in items) {
            list.addAll(getUnprintedItems(item))
        }
        return list
    }

    private fun getTotalQty(item: KitchenProductItem): BigDecimal {
        return if (item.isMergedMain) {
            item.mergedItemAllQty ?: BigDecimal.ZERO
        } else {
            item.qty ?: BigDecimal.ZERO
        }
    }

    private fun showOperateDialog(view: View) {
        val dialog = KdsOperateDialog.create(mContext)
        // The dialog is kept so that later status changes can reach it. It is cleared again when
        // the dialog is dismissed.
        kdsController = dialog
        dialog?.apply {
            setOnDismissListener { onOperateDialogDismiss(it) }
            setLanRoleSwitchCallback(LanRoleSwitchCallback(this@MainFoodActivity))
            show()
            // The status is pushed after show() so the dialog opens with the current connection
            // state.
            updateStatus(clientConnected, clientReconnecting, searchingHost, isRefreshing)
        }
    }

    // 按数量把菜品从当前状态移到下一状态，拆分菜品交给源菜品处理
    private fun moveItemQty(item: KitchenProductItem, moveQty: Int, currentState: Int, nextState: Int): Boolean {
        // Moving nothing counts as success, and nothing is stored.
        if (moveQty <= 0) {
            return true
        }
        val ext = KitchenProductSplitDao.getSplitExt(item.uid)
        if (ext != null) {
            // A split item has no state of its own to change. The move is applied to its source
            // item, starting from the state stored with the split, and currentState is not used.
            return moveProductState(ext.sourceUid, ext.v2_state, moveQty, nextState)
        }
        val qty = item.qty
        val totalQty = (qty ?: BigDecimal.ZERO).toInt().coerceAtLeast(0)
        // With no usable quantity, nothing is saved and the move reports failure.
        if (totalQty <= 0) {
            return false
        }
        // The item's quantity is stored as two buckets. With a total of 5 and a move of 2, the
        // current state keeps 3 and the next state gets 2.
        saveSplitQuantities(item.uid,
            linkedMapOf(currentState to (totalQty - moveQty).coerceAtLeast(0), nextState to moveQty))
        return true
    }

    private fun isProductInProcess(productUid: Long, processUid: Long): Boolean {
        if (!processFilterEnabled) {
            return true
        }
        val set = productProcessMap[productUid]
        // A product with no mapped process shows under every process, as it does when filtering is
        // off.
        if (set != null && set.isNotEmpty()) {
            return set.contains(processUid)
        }
        return true
    }

    // 合并菜品按子项顺序分配打印数量
    private fun splitPrintItems(item: KitchenProductItem, printQty: Int): List<KitchenProductItem> {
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
                // Once the quantity is used up, the remaining children get no print item.
                if (remaining <= 0) {
                    continue
                }
                val qty = child.qty ?: BigDecimal.ZERO
                // The print quantity is handed out over the children in list order. Printing 5
                // over children of 2 and 4 gives 2 and 3. Quantities are cut to whole numbers, so
                // a child of 0.5 counts as 0 and is skipped. If the children hold less than
                // printQty, the rest is dropped.
                val min = Math.min(remaining, qty.toInt().coerceAtLeast(0))
                val printItem = createPrintItem(child, min) ?: continue
                list.add(printItem)
                remaining -= min
            }
        }
        return list
    }

    private fun getUnitName(item: KitchenProductItem?): String {
        if (item == null) {
            return ""
        }
        // A unit name made only of spaces counts as missing. The name then comes from the first
        // child that has one. Failing that, weighed items use the product label and all others get
        // an empty string.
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
        kdsController = null
    }

    // 已完成的菜品在受限情况下不允许再操作
    private fun checkOperateLimit(productItems: List<KitchenProductItem>): Boolean {
        for (item in productItems) {
            // The first finished item that hits a limit stops the check. Web orders show a tip
            // dialog, and other items show a toast and are logged.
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
}
