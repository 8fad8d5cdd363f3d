package cn.valririo.www.valririo_pos_android_new.main.food

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.databinding.DialogKdsHostIpInputBinding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import app.kds.KdsRuntimeState
import app.kds.kitchen.IpAddressResolver
import app.kds.kitchen.KdsOperateDialog
import app.kds.kitchen.QtyStateCalculator
import kitchen.KitchenProductSplitDao
import kitchen.SyncRestaurantKdsProcessDao
import lan.KdsDialogController
import logging.Logger

class MainFoodActivity : BaseMainActivity() {

    private var operateDialog: KdsOperateDialog? = null
    private var finishPanelShown = false
    private lateinit var binding: ActivityMainFoodV2Binding
    private var lastRoleStr: String? = null
    private var recordedTime = 0L
    private var anchorView: View? = null
    private var hostMode = false
    private var hostSearching = false
    private var manualHostIp = false
    private var currentProcessUid = 0L
    private var lanEnabled = false
    private var timeOutWarnTime = 0L
    private var processAdapter: CommonRecyclerViewAdapter<SyncRestaurantKdsProcess>? = null
    private var hostController: KdsDialogController? = null
    private var dataLoaded = false
    private var allProducts = ArrayList<KitchenProductItem>()
    private var cookingItems = ArrayList<KitchenProductItem>()
    private var categoryProductItems = ArrayList<KitchenProductItem>()
    private var allItems = ArrayList<KitchenProductItem>()
    private var storeOrders = ArrayList<KitchenOrderMo>()
    private var takeOutOrders = ArrayList<KitchenOrderMo>()
    private var allOrders = ArrayList<KitchenOrderMo>()
    private var allOrders2 = ArrayList<KitchenOrderMo>()
    private var currentPage = 1
    private var processes = ArrayList<SyncRestaurantKdsProcess>()
    private var productProcessMap: Map<Long, Set<Long>> = HashMap()
    private val processUidMap: MutableMap<Long, Long> = LinkedHashMap()
    private var cachedStationUid = 0L

    //region 工序列表
    private fun initProcessList() {
        loadProcessList()
        val targetUid = currentProcessUid
        // The page is recomputed only for a positive uid. Otherwise the previous currentPage is
        // kept.
        if (targetUid > 0) {
            val targetPos = getProcessSlot(targetUid, isMainMode())
            if (targetPos != currentPage) {
                currentPage = targetPos
            }
        }
        clearSelectionState()
        val adapter = object : CommonRecyclerViewAdapter<SyncRestaurantKdsProcess>(baseActivity, processes, R.layout.adapter_process) {
            override fun convert(holder: ViewHolder, item: SyncRestaurantKdsProcess, position: Int) {
                val tvName = holder.getTextView(R.id.name_tv)
                val isStation = isStationModeNow(this@MainFoodActivity)
                val label = if (isStation) {
                    getProcessStateText(this@MainFoodActivity, item)
                } else {
                    getProcessLabel(this@MainFoodActivity, item)
                }
                // Processes missing from the station cache show 0.
                val number = getStationCache(this@MainFoodActivity)[item.uid] ?: 0
                tvName.text = "$label $number"
                tvName.isActivated = item.uid == getLastProcessUid(this@MainFoodActivity)
            }
        }
        processAdapter = adapter
        adapter.setOnItemClickListener { _, _, i ->
            val selectedProcess = processes.getOrNull(i) ?: return@setOnItemClickListener
            val fromUid = currentProcessUid
            val fromName = processes.firstOrNull { it.uid == fromUid }?.name.orEmpty()
            if (fromUid != selectedProcess.uid) {
                Logger.getInstance().e(
                    "kdsV2 切换工序：" +
                        "$fromUid($fromName) -> " +
                        "${selectedProcess.uid}(${selectedProcess.name}), " +
                        "operateModel=${KdsRuntimeState.operateModel}, " +
                        "showAllFinished=$finishPanelShown"
                )
            }
            // This must be assigned before getProcessSlot below, which reads the new uid.
            currentProcessUid = selectedProcess.uid
            // The transfer is uploaded only on an actual change. Re-clicking the same process
            // still resets the page and the selection.
            if (fromUid != selectedProcess.uid) {
                uploadProcessTransfer(fromUid, fromName, selectedProcess.uid, selectedProcess.name.orEmpty())
            }
            // 切换后按新工序重算下标
            currentPage = getProcessSlot(currentProcessUid, isMainMode())
            clearSelectionState()
            onSyncStopped()
        }
        binding.processRv.adapter = processAdapter
        binding.processRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Runs after the adapter and layout manager are attached.
        scheduleRefresh(0)
    }

    //endregion
    private fun hideLoadingTask() {
        hideLoading()
    }

    private fun dismissDialog(dialog: Dialog) {
        dialog.dismiss()
    }

    private fun countTargetQty(currentProcessUid: Long, productUid: Long): Int {
        val currentQty = getProcessSlot(currentProcessUid, true)
        val nextProcess = findNextProcessForProduct(currentProcessUid, productUid)
        return when {
            // Uses the next process's slot when there is one, otherwise the current process's
            // slot.
            nextProcess != null -> getProcessSlot(nextProcess.uid, false)
            else -> currentQty
        }
    }

    // 按排序查找该菜品关联的下一道工序，未关联工序时取紧接着的工序
    private fun findNextProcessForProduct(currentProcessUid: Long, productUid: Long): SyncRestaurantKdsProcess? {
        // Falls back to the immediately following process when data is not loaded yet or the
        // product has no linked processes, or only an empty set of them.
        if (!dataLoaded) return findNextProcess(currentProcessUid)
        val allowed = productProcessMap[productUid] ?: return findNextProcess(currentProcessUid)
        if (allowed.isEmpty()) return findNextProcess(currentProcessUid)
        val list = SyncRestaurantKdsProcessDao.instance.query("isDeleted=?", arrayOf("0"))
        // The current process is looked up among non-deleted rows in the DAO, not in the in-memory
        // list, so a current uid that is missing there yields null.
        val currentProcess = list.firstOrNull { it.uid == currentProcessUid } ?: return null
        val maxSort = list.maxOfOrNull { it.sortOrder } ?: 0
        // Walks sort orders upward and skips missing ones. For example, with current sortOrder 2,
        // processes at sortOrder 3 (uid 30) and 5 (uid 50), and allowed {50}, this returns uid 50.
        for (sort in (currentProcess.sortOrder + 1)..maxSort) {
            val next = list.firstOrNull { it.sortOrder == sort } ?: continue
            if (allowed.contains(next.uid)) return next
            if (sort == maxSort) return null
        }
        return null
    }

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
        // Quantities are converted to Int (any fraction is dropped) and negatives become 0 before
        // redistribution.
        val currentSplits = splits.map { split ->
            QtyStateCalculator.StateQty(split.v2_state, DecimalFormatUtil.toNumber(split.qty).toInt().coerceAtLeast(0))
        }
        val newSplits = QtyStateCalculator.redistributeQty(
            currentSplits, operateState, moveQty, nextState
        )
        // An unchanged result writes nothing and reports false, just as when no splits exist.
        if (newSplits == currentSplits) {
            return false
        }
        // Insertion order follows newSplits. If a state repeats, its later quantity overwrites the
        // earlier one.
        val stateQtyMap = LinkedHashMap<Int, Int>()
        newSplits.forEach { sq ->
            stateQtyMap[sq.state] = sq.qty
        }
        saveSplitQuantities(sourceUid, stateQtyMap)
        return true
    }

    private fun onHostIpConfirm(dialogBinding: DialogKdsHostIpInputBinding, localIp: String, dialog: Dialog) {
        val input = dialogBinding.ipEt.text?.toString()
        val hostIp = IpAddressResolver.resolve(input ?: "", localIp)
        // Invalid input keeps the dialog open. Null text is treated as empty.
        if (hostIp == null) {
            showToast(R.string.text_input_ip_error)
            return
        }
        dialog.dismiss()
        resetFlags()
        // Set after resetFlags() and before the menu state update, which reads it.
        manualHostIp = true
        updateLanStatus()
        operateDialog?.updateMenuState(hostMode, lanEnabled, hostSearching, manualHostIp)
        showLoading(getString(R.string.kds_connecting_host_loading))
        hostController?.connectHost(hostIp)
    }

    private fun refreshCounters() {
        // Derived lists are cleared before recounting so they do not grow on every refresh. The
        // sources allItems and allOrders2 are left intact.
        allProducts.clear()
        cookingItems.clear()
        categoryProductItems.clear()
        storeOrders.clear()
        takeOutOrders.clear()
        allOrders.clear()
        // Timeout checks use the stored timeOutWarnTime, not the current clock.
        val nowMs = timeOutWarnTime
        var quickCount = 0
        var chaoCount = 0
        var jiaCount = 0
        var jiaoCount = 0
        var dengCount = 0
        var storeCount = 0
        var takeoutCount = 0
        var showAllTotal = 0

        // Any other operateModel leaves every counter at 0 and the total at 0.
        when (KdsRuntimeState.operateModel) {
            "菜品模式" -> {
                allItems.forEach { item ->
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
                    // An item that is both a store and a takeout type is counted and listed in
                    // both. Types 2 and 3 only fill categoryProductItems and leave the store and
                    // takeout counts at 0.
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
                // The total covers every source item, whatever filters apply.
                showAllTotal = allItems.size
            }
            "整单模式" -> {
                val historyType = KdsRuntimeState.orderShowType
                // Each counter here counts orders that contain at least one matching item, not the
                // items themselves.
                allOrders2.forEach { order ->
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
                showAllTotal = allOrders2.size
            }
        }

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
        binding.currentProcessTv.text = "$processName $showAllTotal"
        // The finish label shows the process name only when the finish panel is shown and a
        // current process was found.
        binding.finishStatusTv.text = if (finishPanelShown && processName.isNotEmpty()) {
            "$processName $showAllTotal"
        } else {
            getString(R.string.status_finish_str)
        }
        binding.storeCountTv.text = getString(R.string.count_format, storeCount)
        binding.takeoutCountTv.text = getString(R.string.count_format, takeoutCount)
        binding.cuiTv.text = "${getString(R.string.state_cui)} $quickCount"
        binding.chaoTv.text = "${getString(R.string.state_chao)} $chaoCount"
        binding.jiaTv.text = "${getString(R.string.state_jia)} $jiaCount"
        binding.jiaoQiTv.text = "${getString(R.string.state_jiao_qi)} $jiaoCount"
        binding.dengTv.text = "${getString(R.string.state_deng)} $dengCount"
    }

    private fun findNextProcess(currentProcessUid: Long): SyncRestaurantKdsProcess? {
        // The current process must be in the loaded list, but the next one is looked up in the
        // DAO.
        val current = processes.firstOrNull { it.uid == currentProcessUid } ?: return null
        val allProcesses = SyncRestaurantKdsProcessDao.instance.query(
            "isDeleted=?", arrayOf("0")
        )
        // Only an exact sortOrder + 1 matches, so a gap in sort orders (2 then 4) yields null.
        val nextOrder = current.sortOrder + 1
        return allProcesses.firstOrNull { it.sortOrder == nextOrder }
    }

    private fun resetPendingState() {
        lastRoleStr = null
        cachedStationUid = Long.MIN_VALUE
    }
}
