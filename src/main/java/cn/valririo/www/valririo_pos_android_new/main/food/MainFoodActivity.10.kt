package cn.valririo.www.valririo_pos_android_new.main.food

import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.View
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductSplitExt
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.DialogDishMargeList
import cn.valririo.www.util.UidUtil
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import config.CategoryConfig
import controller.KdsDialogController
import kitchen.KitchenProductSplitDao
import kitchen.ProductDao
import kitchen.SyncRestaurantKdsProcessDao
import app.kds.kitchen.BlockedMessageBuilder
import app.kds2.BasePopupDialog
import app.kds.KdsRuntimeState
import app.dialog.VipStatusChecker
import java.math.BigDecimal

class MainFoodActivity : BaseMainActivity() {

    private var mergeDialog: DialogDishMargeList? = null
    private var finishPanelShown = false
    private var orderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null
    private var clientConnected = false
    private var searchingHost = false
    private var activeTabIndex = 0
    private var activeFilterIndex = 0
    private var isRefreshing = false
    private var currentProcessUid = 0L
    private var clientReconnecting = false
    private var timeOutWarnTime = 0L
    private var delayedRunnable: Runnable? = null
    private var kdsDialogController: KdsDialogController? = null
    private var allItems = ArrayList<KitchenProductItem>()
    private var allOrders2 = ArrayList<KitchenOrderMo>()
    private var categoryUidList = ArrayList<Long>()
    private var processes = ArrayList<SyncRestaurantKdsProcess>()
    private val pendingTasks: MutableMap<Long, Runnable> = LinkedHashMap()
    private val confirmDeadlines: MutableMap<Long, Long> = LinkedHashMap()
    private val countdownHolders = HashMap<Long, CountdownHolder>()

    /** 按状态保存拆分记录（数量小于等于 0 的状态跳过） */
    private fun saveStateSplits(sourceUid: Long, stateQtyMap: Map<Int, Int>) {
        val currentDateStr = DateUtils.getCurrentDateStr()
        val splitExts = ArrayList<KitchenProductSplitExt>()
        // Keys are sorted so splits are saved in ascending state order. Null and negative
        // quantities count as 0 and are skipped. If every entry is skipped, saveSplits still runs
        // with an empty list.
        for (state in stateQtyMap.keys.sorted()) {
            val qty = stateQtyMap[state]?.coerceAtLeast(0) ?: 0
            if (qty <= 0) continue
            val ext = KitchenProductSplitExt()
            ext.sourceUid = sourceUid
            ext.splitUid = UidUtil.generateUid()
            // toPlainString writes the count as a plain integer, e.g. "3".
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
        val dialog = DialogDishMargeList.newInstance(context)
        dialog?.setCurrentItem(currentItem)
        dialog?.setOnBindItem { holder, item, pos ->
            val adapter = getMergeListDialog(this)?.getAdapter()
            bindProductItem(adapter, holder, item, pos)
        }
        dialog?.setOnItemsCheck { items ->
            hasProductItems(this, items)
        }
        dialog?.setOnItemClick { item ->
            handleItemClick(item)
            getMergeListDialog(this)?.getAdapter()?.notifyDataSetChanged()
        }
        mergeDialog = dialog
        dialog?.setOnDismissListener { di -> onMergeDialogDismissed(this, di) }
        dialog?.show()
        dialog?.setCallback(object : BasePopupDialog.DialogCallback {
            override fun onResult(data: Intent?) {
                // A missing or wrongly typed "items" extra completes nothing.
                val items = data?.getSerializableExtra("items") as? ArrayList<KitchenProductItem>
                items?.forEach { completeItem(it, false) }
            }
            override fun onCancel() {}
        })
    }

    /** 是否可拆单 */
    private fun canSplitItem(item: KitchenProductItem): Boolean {
        if (isMainMode()) return false
        if (isWeighedItem(item)) return false
        // A total of 1 or less cannot be split.
        if (getTotalQty(item) <= BigDecimal.ONE) return false
        val finishSlot = getProcessSlot(currentProcessUid, true)
        // Only items whose state is below the current process's finish slot can still be split.
        return item.v2_state < finishSlot
    }

    /**
     * 按 Tab 类型过滤订单
     * @param view Tab 视图（可为 null）
     * @return 过滤后的订单列表
     */
    private fun filterOrdersByTab(view: View?): List<KitchenOrderMo> {
        // Read once so every order in this pass is checked against the same warning time.
        val warnTime = timeOutWarnTime
        return when (view?.id) {
            R.id.status_cui_ll -> allOrders2.filter { order ->
                order.productItems.any { it.isQuickProduct }
            }
            R.id.status_chao_ll -> allOrders2.filter { order ->
                order.isTimeOutWarnV2InFood(warnTime)
            }
            R.id.status_jia_ll -> allOrders2.filter { order ->
                order.productItems.any { it.isChaseProduct }
            }
            R.id.status_qi_ll -> allOrders2.filter { order ->
                order.productItems.any { it.state == 6 }
            }
            R.id.status_deng_ll -> allOrders2.filter { order ->
                order.productItems.any { isItemFinished(it) }
            }
            else -> allOrders2
        }
    }

    /** 构建菜品搜索名称与拼音缓存 */
    private fun buildSearchNameCache() {
        // The cache is cleared first, so an unknown operate mode or an empty item list leaves it
        // empty.
        countdownHolders.clear()
        val productItems = when (KdsRuntimeState.operateModel) {
            "菜品模式" -> allItems
            "整单模式" -> allOrders2.flatMap { it.productItems.orEmpty() }
            else -> emptyList()
        }
        if (productItems.isEmpty()) return

        val searchNamesByProductUid = mutableMapOf<Long, MutableSet<String>>()
        productItems.forEach { item -> collectSearchNames(item, searchNamesByProductUid) }

        searchNamesByProductUid.forEach { (productUid, names) ->
            if (productUid <= 0L) return@forEach
            // A failed product lookup is ignored. The entry is still cached with the collected
            // names and an empty pinyin.
            val product = runCatching {
                ProductDao.getInstance().queryProductByUid(productUid)
            }.getOrNull()
            product?.name?.trim()?.takeIf { it.isNotEmpty() }?.let { names.add(it) }
            val cachedPinyin = product?.pinyin?.trim().orEmpty()
            countdownHolders[productUid] = CountdownHolder(
                names = names,
                pinyin = cachedPinyin,
            )
        }
    }

    /** 合并弹窗关闭回调：处理剩余的待确认合并项 */
    private fun onMergeDialogDismissed(activity: MainFoodActivity, di: DialogInterface) {
        // The field is cleared before the merged items are handled, so nothing reaches this
        // dismissed dialog through it.
        val dialog = activity.mergeDialog
        activity.mergeDialog = null
        val data = dialog?.getCurrentItem()
        val mergedItems = data?.mergedList ?: emptyList()
        mergedItems.forEach { item ->
            if (activity.pendingTasks.containsKey(item.uniqueUid)) {
                activity.removePendingTask(item.uniqueUid)
                activity.completeItem(item, false)
            } else {
                activity.categoryUidList.remove(item.uniqueUid)
            }
        }
    }

    /** 是否与当前工序状态匹配 */
    private fun matchesCurrentState(item: KitchenProductItem): Boolean {
        // Any item passes when the finish panel is hidden or no process is selected. Otherwise its
        // normalized state must equal the current process's finish slot.
        return !finishPanelShown ||
                currentProcessUid <= 0L ||
                getProcessSlot(currentProcessUid, true) == normalizeState(item.v2_state)
    }

    /**
     * 获取确认按钮的剩余时间文字
     *
     */
    private fun getCloseTimeText(uniqueUid: Long): String? {
        confirmDeadlines[uniqueUid]?.let {
            val ms = (it - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
            // Rounds up to whole seconds: 1500 ms shows "确定(2s)", 1 ms still shows 1s, and a
            // passed deadline shows 0s.
            val seconds = ((ms + 999) / 1000).toInt().coerceAtLeast(0)
            return "确定(${seconds}s)"
        }
        return null
    }

    /** 当前工序是否开启合并 */
    private fun isMergeEnabled(): Boolean {
        val process = findProcessByUid(currentProcessUid)
        // Both merge flags must be 1. An unknown process disables merging.
        return process != null &&
                process.isMergeSameDish == 1 &&
                process.isMergeDifTaste == 1
    }

    /**
     * 刷新全部内容
     *
     */
    private fun refreshAll() {
        // Sync is stopped before a refresh is scheduled with no delay.
        onSyncStopped()
        scheduleRefresh(0L)
    }

    /** 是否可批量拆单 */
    private fun canBatchSplit(item: KitchenProductItem, allowMergedMain: Boolean): Boolean {
        if (!checkKitchenReady()) return false
        if (!allowMergedMain && item.isMergedMain) return false
        return getTotalQty(item) > BigDecimal.ONE && canSplitItem(item)
    }

    /** 等待栏标题：「待{工序名}」，工序名为空时兜底空串 */
    private fun getWaitingTitle(process: SyncRestaurantKdsProcess?): String {
        val name = process?.name
        // A null name yields just "待".
        return "待" + (name ?: "")
    }

    private fun maybeShowNotice() {
        if (!CategoryConfig.isEnabled()) return
        VipStatusChecker.fetchStatus { }
    }

    /** 在 Activity 内显示提示弹窗，防止 Activity 销毁后崩溃 */
    private fun showTipDialog(activity: MainFoodActivity, content: String) {
        if (activity.isFinishing) return
        val dialog = DialogOperateTip.newInstance(activity.context)
        dialog.show()
        dialog.setTipText(content)
    }

    /** 按 UID 查找工序（优先内存缓存，未命中查 DB） */
    private fun findProcessByUid(processUid: Long): SyncRestaurantKdsProcess? {
        // Non-positive UIDs return null without a query. A cache miss falls back to non-deleted
        // rows only.
        if (processUid <= 0L) return null
        return processes.firstOrNull { it.uid == processUid }
            ?: SyncRestaurantKdsProcessDao.query("isDeleted=?", arrayOf("0"))
                .firstOrNull { it.uid == processUid }
    }

    /** 重置所有状态标志 */
    private fun resetFlags() {
        clientConnected = false
        clientReconnecting = false
        searchingHost = false
        isRefreshing = false
        activeTabIndex = 1
        activeFilterIndex = 0
        updateLanStatus()
    }

    /** 提示被拦截的菜品（按菜品与工序去重） */
    private fun showBlockedItemsDialog(blockedItems: List<KitchenProductItem>) {
        val uniqueItems = mutableListOf<KitchenProductItem>()
        val seenKeys = HashSet<Pair<Long, Int>>()
        // Items are deduplicated on product UID plus normalized state. The first one seen is kept,
        // and input order is preserved.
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
        return totalQty > BigDecimal.ONE &&
                totalQty.stripTrailingZeros().scale() <= 0
    }

    /** 按 v2State 查找工序 */
    private fun findProcessByState(v2State: Int): SyncRestaurantKdsProcess? {
        // A negative state has no process, so no query runs.
        if (v2State < 0) return null
        // Both branches equal v2State / 2 for a non-negative state, so each pair of states maps to
        // one process, e.g. 4 and 5 give sortOrder 3, and 0 and 1 give 1.
        val sortOrder = (if (v2State % 2 == 1) (v2State - 1) / 2 else v2State / 2) + 1
        return processes.firstOrNull { it.sortOrder == sortOrder }
            ?: SyncRestaurantKdsProcessDao.query("isDeleted=?", arrayOf("0"))
                .firstOrNull { it.sortOrder == sortOrder }
    }

}
