package cn.valririo.www.valririo_pos_android_new.main.food

import android.os.Handler
import android.os.Looper
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsStation
import cn.valririo.www.hardware.printer.oject.KitchenPrintTask
import cn.valririo.www.hostclient.objects.DishesStatus
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.util.DecimalFormatUtil
import f1.CardTextDecoder
import java.math.BigDecimal
import java.util.Locale
import logging.Logger
import n.PrinterConfig
import app.kds.KdsSettings
import report.ProcessReport
import kitchen.KitchenItemManager as KitchenProductItemDao2
import kitchen.StationItemTable
import kitchen.StationOrderTable
import kitchen.KdsStationTable as StationTable
import hostorder.PendingOrderDao
import hostorder.PendingOrderItemDao as TablePendingOrderItemDao
import u.TableStatusDao

// This file shows part of the class MainFoodActivity, the kitchen food screen. This part handles whole-order
// operations, keyword matching, sending serve commands, cancelling pending tasks and station lookups.
// Members used here that the rest of the class declares:
//   private fun filterOrderItems(order: KitchenOrderMo, ...): ArrayList<KitchenProductItem>
//   private fun regroupPendingOrders(items: Collection<KitchenProductItem>, operateProcessUid: Long)
//   private fun expandItems(items: List<KitchenProductItem>): List<KitchenProductItem>
//   private fun findNextProcessForProduct(currentProcessUid: Long, productUid: Long): SyncRestaurantKdsProcess?
//   private fun matchesCurrentState(item: KitchenProductItem): Boolean
//   private fun refreshAll()
//   private fun showBlockedItemsDialog(blockedItems: List<KitchenProductItem>)
//   private fun completeSplitProductWhole(currentItem: KitchenProductItem, operateProcessUid: Long, finalState: Int): Boolean
//   private fun getProcessSlot(processUid: Long, isFinish: Boolean): Int
//   private fun syncOrderFromDb(orderUid: Long)
//   private fun getProductCache(productUid: Long): ItemLockState
//   private fun updateWakeUpTime(item: KitchenProductItem, oldV2State: Int, finalV2State: Int, processStartTime: String)
//   private fun getCurrentProcessName2(): String
//   private fun isMainMode(): Boolean
//   private fun isSubMode(): Boolean
//   private class CountdownHolder
class MainFoodActivity : BaseMainActivity() {

	private var clientConnected: Boolean = false
	private var currentProcessUid: Long = 0L
	private var timeOutWarnTime: Long = 0L

	private val mainHandler = Handler(Looper.getMainLooper())
	// 延时任务Handler
	private val delayHandler = Handler(Looper.getMainLooper())

	private var cachedStationUid2: Long = 0L
	private var stationProductUids: MutableSet<Long> = hashSetOf()
	private var currentFilterText: String? = null
	private var lastRoleStr: String? = null

	// 工序列表
	private var processes: ArrayList<SyncRestaurantKdsProcess> = arrayListOf()

	private var pendingRunnable: Runnable? = null
	private var clearTask2: Runnable? = null
	private var periodicRefreshTask: Runnable? = null
	private var filterStationUid: Long = 0L
	private var stationTableUids: MutableSet<Long> = hashSetOf()

	// 按 productUid 缓存的 Holder
	private val countdownHolders: HashMap<Long, CountdownHolder> = HashMap()

	/**
	 * 操作整单
	 */
	private fun operateWholeOrder(kitchenOrder: KitchenOrderMo, isPrint: Boolean) {
		val oldOrderState = kitchenOrder.v2_state
		val finishState = getProcessSlot(currentProcessUid, true)
		val backState = getProcessSlot(currentProcessUid, false)

		// 按工序筛选商品
		val filteredItems = filterOrderItems(kitchenOrder)

		// 筛选结果为空时用全部商品操作（已完成面板除外）
		val operateItems = if (filteredItems.isNotEmpty()) filteredItems else if (isMainMode()) arrayListOf<KitchenProductItem>() else kitchenOrder.productItems ?: arrayListOf<KitchenProductItem>()
		// In the completed panel an empty filter result means nothing is operated on; elsewhere
		// the whole order's items are used, and an order with no items returns here before any
		// state change, report or print.
		if (operateItems.isEmpty()) {
			// 无可操作商品，跳过
			return
		}

		// 展开合并项（用于打印）
		val operateProcessItems = expandItems(operateItems)

		val usedFallback = filteredItems.isEmpty()
		val currProcessName = processes.firstOrNull { it.uid == currentProcessUid }?.name ?: ""
		Logger.getInstance().info("kdsV2 整单操作开始：order=${kitchenOrder.numberName}, process=$currentProcessUid($currProcessName), isFinishPanel=${isMainMode()}, filteredCount=${filteredItems.size}, operateCount=${operateItems.size}, usedFallbackAllItems=$usedFallback, oldOrderState=$oldOrderState")

		if (isMainMode()) {
			// 已完成面板：整单退回
			val skipped = operateItems.filter { !matchesCurrentState(it) }
			// Any single item not in the current state blocks the whole return: nothing is
			// updated, and only the dialog is shown.
			if (skipped.isNotEmpty()) {
				showBlockedItemsDialog(skipped)
				return
			}
			for (item in operateItems) {
				// The partial-finish count is cleared so a returned item does not carry an earlier
				// partial count into its new state.
				item.partFinishQty = 0
				item.completeV2State = backState
				KitchenProductItemDao2.getInstance().updateItemWithParent(item)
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
			// The whole order moves to the next process with the lowest sortOrder among all its
			// items. For example, if items lead to processes with sortOrder 3 and 5, every item
			// gets the state of the sortOrder 3 process.
			operateItems.forEach { item ->
				val np = findNextProcessForProduct(currentProcessUid, item.productUid)
				if (np != null && (nextProcess == null || np.sortOrder < nextProcess!!.sortOrder)) {
					nextProcess = np
				}
			}
			val hasNextProcess = nextProcess != null
			val finalState = if (hasNextProcess) {
				// 有下一工序：流转到下一工序
				val nextFinishState = getProcessSlot(nextProcess!!.uid, false)
				Logger.getInstance().info("整单 ${kitchenOrder.numberName} 完成工序 ${processes.firstOrNull { it.uid == currentProcessUid }?.name}，自动进入下一个工序 ${nextProcess!!.name}")
				nextFinishState
			} else {
				finishState
			}

			// Only items below the finish slot on entry get a per-item completion report. The
			// filter runs before the loop so it reflects states as they were on entry.
			val autoCompleteItems = operateItems.filter { it.v2_state < finishState }
			// 快照各商品的等待时长与超时状态，供上报使用
			val aiMultipleMap = operateItems.associate { it.uniqueUid to it.waitMinute }
			val warnMap = operateItems.associate { it.uniqueUid to it.isTimeOutWarnV2InFood(timeOutWarnTime) }

			// 记录当前时间用于wakeUpTime
			val currTime = DateUtils.getCurrentDateStr()

			operateItems.forEach { it ->
				val oldV2State = it.v2_state

				// 返回 true 表示已按分单商品处理
				val splitSyncOk = completeSplitProductWhole(it, currentProcessUid, finalState)
				// When split handling returns false, the item is updated the normal way instead.
				if (!splitSyncOk) {
					it.partFinishQty = 0
					it.completeV2State = finalState
					updateWakeUpTime(it, oldV2State, finalState, currTime)
					KitchenProductItemDao2.getInstance().updateItemWithParent(it)
				}
			}

			// Regrouping runs after every item's new state has been written.
			regroupPendingOrders(operateItems, currentProcessUid)

			// 整单状态取 finalState
			kitchenOrder.v2_state = finalState
			Logger.getInstance().info("kdsV2 整单流转完成：order=${kitchenOrder.numberName}, newOrderState=${kitchenOrder.v2_state}, finalState=$finalState")
			// 整单完成上报
			try {
				// The order counts as overtime if any item was warned. The reported wait is the
				// largest item wait; for waits 3, 7 and 5 it is 7.
				val isOvertime = warnMap.values.any { it }
				val maxAiMultiple = aiMultipleMap.values.maxOrNull() ?: 0L
				// A failing report is swallowed so it never undoes or stops the state change
				// already saved.
				ProcessReport.reportOrderComplete(kitchenOrder.uid, kitchenOrder.numberName, currentProcessUid, currProcessName, oldOrderState, finalState, operateItems.size, kitchenOrder.datetime, isPrint, kitchenOrder.isDine, kitchenOrder.orderSource, isOvertime, maxAiMultiple)
			} catch (_: Throwable) {
			}
			// 逐项上报
			autoCompleteItems.forEach { item ->
				try {
					// This is decided per item, so it can differ from the order-level choice of
					// next process.
					val itemIsLastProcess = findNextProcessForProduct(currentProcessUid, item.productUid) == null
					val aiMultiple = aiMultipleMap[item.uniqueUid] ?: item.waitMinute
					val isOvertime = warnMap[item.uniqueUid] ?: item.isTimeOutWarnV2InFood(timeOutWarnTime)
					ProcessReport.reportItemComplete(item.orderUid, item.productUid, item.name, DecimalFormatUtil.formatNumber(item.qty), item.numberName, currentProcessUid, currProcessName, oldOrderState, finalState, item.datetime, aiMultiple, isOvertime, item.isQuickProduct, item.isChaseProduct, item.isDine, item.orderSource, item.isMergedMain, "ORDER_COMPLETE", itemIsLastProcess)
				} catch (_: Throwable) {
				}
			}
		}

		// 刷新UI前从数据库重读该整单最新状态
		syncOrderFromDb(kitchenOrder.uid)
		refreshAll()

		// 打印
		if (isSubMode() && isPrint && operateProcessItems.isNotEmpty()) {
			val task = KitchenPrintTask(operateProcessItems, getCurrentProcessName2())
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
		val cu = KdsSettings.getSelectedStationUid()
		// The cached name is reused only when the selected uid equals filterStationUid and a name
		// is held.
		if (cu == filterStationUid && !lastRoleStr.isNullOrEmpty()) return lastRoleStr ?: ""
		// A uid of zero or below means no single station is selected.
		if (cu <= 0) return "全部档口"
		return try {
			// With no matching undeleted row, or on any query error, an empty name is returned.
			StationTable.query("uid=? AND isDeleted=?", arrayOf(cu.toString(), "0")).firstOrNull<SyncRestaurantKdsStation>()?.name ?: ""
		} catch (_: Throwable) {
			""
		}
	}

	/**
	 * 关键词匹配：商品名称、别名与拼音
	 */
	private fun matchesProductKeyword(product: KitchenProductItem?, keyword: String): Boolean {
		if (product == null) return false
		// 直接查名称
		if (product.name?.contains(keyword, ignoreCase = true) == true) return true
		// Aliases and pinyin are checked only when a holder is cached for the product; otherwise
		// only the name can match.
		val holder = countdownHolders[product.productUid] ?: return false
		if (holder.names.any { it.contains(keyword, ignoreCase = true) }) return true
		// Both sides are lowercased with the default locale, because pinyin is matched with a
		// plain contains.
		val q = keyword.lowercase(Locale.getDefault())
		return holder.pinyin.lowercase(Locale.getDefault()).contains(q)
	}

	/**
	 * 发送上菜指令：把指定商品的 dishesStatus 改为 ServeOfFood
	 */
	private fun sendServeOfFoodCommand(pendingOrderUid: Long, itemUids: Collection<Long>) {
		try {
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
				val item = TablePendingOrderItemDao.getInstance().queryByUid(uid) ?: return@mapNotNull null
				// Items from another pending order, the two fixed productUids and items already
				// served are dropped.
				if (item.pendingOrderUid != pendingOrderUid || item.productUid == 999912388869479999L || item.productUid == 88881238886947888L || item.dishesStatus == DishesStatus.ServeOfFood) return@mapNotNull null
				uid
			}
			// Nothing is sent if every uid was filtered out.
			if (validUids.isEmpty()) return
			val cp = CardTextDecoder()
			// The row versions just read from the database are sent with the command.
			cp.updateDishesStatus(tag + "_kdsServeOfFood", tableStatus.uid, tableStatus.rowVersion, pendingOrder.uid, pendingOrder.rowVersion, validUids, DishesStatus.ServeOfFood)
			Logger.getInstance().info("kdsV2 上菜指令已发送：pendingOrderUid=$pendingOrderUid, itemUids=${validUids.joinToString(",")}")
		} catch (e: Throwable) {
			// Errors are logged and never rethrown to the caller.
			Logger.getInstance().error("kdsV2 上菜指令发送失败：pendingOrderUid=$pendingOrderUid, err=${e.message}")
		}
	}

	/**
	 * 取消刷新任务
	 */
	private fun cancelRefreshTask() {
		clearTask2?.let { mainHandler.removeCallbacks(it) }
		// Clearing the field makes a second cancel a no-op.
		clearTask2 = null
	}

	/**
	 * 获取档口关联的商品 uid 集合
	 */
	private fun loadStationProductUids(stationUid: Long): Set<Long> {
		// The cached set is reused only for the same station and only when it is non-empty, so an
		// empty set always queries again. The query result is not stored here.
		if (cachedStationUid2 == stationUid && stationProductUids.isNotEmpty()) return stationProductUids
		val stationProducts = StationOrderTable.query("stationUid=?", arrayOf(stationUid.toString()))
		return stationProducts.map { it.productUid }.toSet()
	}

	private fun isWeighedItem(item: KitchenProductItem): Boolean {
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
		// The cached set is reused only for the same station and only when non-empty. The query
		// result is not stored here.
		if (cachedStationUid2 == stationUid && stationTableUids.isNotEmpty()) return stationTableUids
		val stationTables = StationItemTable.query("stationUid=?", arrayOf(stationUid.toString()))
		return stationTables.map { it.tableUid }.toSet()
	}
}
