package cn.valririo.www.valririo_pos_android_new.main.food

import android.os.SystemClock
import android.text.InputFilter
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenExtStockData
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMoExt
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMoExtCallback
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItemExt
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItemExtCallback
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductSplitExtCallback
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityMainFoodV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.util.GsonUtils
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import org.json.JSONObject
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import kitchen.KitchenItemManager
import kitchen.KitchenOrderDao
import kitchen.KitchenOrderMoExtDao
import kitchen.KitchenProductItemDao
import kitchen.KitchenProductSplitDao
import orderlist.OrderListAdapter
import lansync.AppLog
import y5.KdsDialogController

class MainFoodActivity : BaseMainActivity() {

    private var orderListAdapter: OrderListAdapter? = null
    private var orderAdapter: CommonRecyclerViewAdapter<KitchenOrderMo>? = null
    private lateinit var binding: ActivityMainFoodV2Binding
    private var clientConnected: Boolean = false
    private var clientRetrying: Boolean = false
    private var retryAttempt: Int = 0
    private var nextRetrySec: Int = 0
    private var clientConnecting: Boolean = false
    private var clientReconnecting: Boolean = false
    private var hostActive: Boolean = false
    private var pendingTask: Runnable? = null
    private var kdsHelper: KdsDialogController? = null
    private val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        filterInput(source, start, end, dest, dstart, dend)
    }
    private var productItems = ArrayList<KitchenProductItem>()
    private val confirmDeadlines: MutableMap<Long, Long> = LinkedHashMap()

    private fun initLanSync() {
        kdsHelper = KdsDialogController(this, object : KdsDialogController.LanSyncCallback {

            // 同步数据的起始时间：按订单保存天数（至少 1 天）往前推
            private fun sinceDateTime(): String {
                // Zero or negative save days still reach back 1 day. With orderSaveDay = 3, the
                // window starts at 00:00:00 three days before today. The "7天" in the log text is
                // fixed and does not follow this value.
                return DateUtils.getDayOffsetDate(-KdsRuntimeState.orderSaveDay.coerceAtLeast(1)) + " 00:00:00"
            }

            private fun sendFullDataToClient(clientId: String) {
                if (!isStationReady()) {
                    AppLog.info("[APP] 未设置主分机，跳过发送全量数据给分机")
                    return
                }
                // Queries and JSON building run off the caller's thread. Failures are only logged,
                // and the peer is not told.
                Thread {
                    try {
                        val since = sinceDateTime()
                        val orders = KitchenOrderMoExtDao.query("dateTime >= ?", arrayOf(since))
                        val products = KitchenProductItemDao.query("dateTime >= ?", arrayOf(since))
                        val splits = KitchenProductSplitDao.query("dateTime >= ?", arrayOf(since))
                        // When all three lists are empty nothing is sent, so the peer receives no
                        // message at all.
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

            private fun sendFullDataToHost() {
                if (!isStationReady()) {
                    AppLog.info("[APP] 未设置主分机，跳过发送全量数据给主机")
                    return
                }
                // This mirrors sendFullDataToClient but has no target id, so it goes to whatever
                // kdsHelper is connected to.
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

            private fun sendOrderSnapshotToClient(clientId: String) {
                if (!isStationReady()) {
                    AppLog.info("[APP] 未设置主分机，跳过补发订单快照给分机")
                    return
                }
                // Snapshots are sent only in order source mode 1 and only by the host. This
                // repeats the guard in onClientJoined, so direct callers get the same rule.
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
                            val orderJson = try {
                                val o = JSONObject(GsonUtils.toJson(orderMo))
                                o.put("__lan_sync_reason", snapshotSyncReason)
                                // Snapshot copies go out with uniqueAppId and kdsLocalName blanked
                                // and orderState reset to 0, whatever the host holds locally.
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
                                // seq is 1-based and paired with total, so 3 orders go out as 1/3,
                                // 2/3, 3/3.
                                put("seq", index + 1)
                                put("total", total)
                            }
                            kdsHelper?.send(msg)
                            // Messages are paced 15 ms apart, so a snapshot of 200 orders takes at
                            // least 3 s on this thread.
                            SystemClock.sleep(15)
                        }
                    } catch (e: Exception) {
                        AppLog.error("[APP] 主机补发订单快照失败", e)
                    }
                }.start()
            }

            override fun onConnectionError(reason: String?) {
                AppLog.alert("[APP] 连接异常: $reason")
                clientConnected = false
                clientReconnecting = false
                clientRetrying = false
                clientConnecting = false
                nextRetrySec = 0
                // Role is read from settings rather than hostActive. A host also cancels its
                // pending start poller so it cannot fire after the error.
                val isHost = KdsSettings.getLanSyncRole() == LanSyncRole.HOST.name
                if (isHost) {
                    hostActive = false
                    if (pendingRunnable != null) {
                        delayHandler.removeCallbacks(pendingRunnable!!)
                    }
                    pendingRunnable = null
                }

                runOnUiThread {
                    // The dialog type depends on substrings of the reason text. If those messages
                    // are reworded, they fall to the plain-text branch.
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

                    // Only the no-host case gets a manual IP button. Other errors show a dialog
                    // with content text only.
                    if (isNoHost) {
                        tip.setConfirmText(getString(R.string.kds_manual_input_ip))
                        tip.setOnConfirmListener(getResumeAfterSyncCallback(this@MainFoodActivity))
                    }
                    hideLoading()
                    doKitchenRefresh()
                    val c = syncController
                    if (c != null) {
                        c.updateConnectionState(clientConnected, clientReconnecting, clientRetrying, clientConnecting)
                    }
                }
            }

            override fun onMessage(json: String) {
                try {
                    AppLog.debug("[APP] 收到消息(len=" + json.length + ")")
                    // Parsing order matters. Control messages go first, then order messages, and
                    // anything else falls through to the KitchenExtStockData parse. Text that is
                    // not a JSON object is swallowed here and still reaches the Gson parse.
                    try {
                        val obj = JSONObject(json)
                        if (controlMessageType == obj.optString("type")) {
                            dispatchJsonMessage(obj)
                            return
                        }
                        if (obj.optString("type") == orderMessageType) {
                            // kitchenOrderJson wins over payload. If both are empty the message is
                            // dropped, but it still returns without trying the stock-data parse.
                            val payload = obj.optString("kitchenOrderJson").takeIf { it.isNotEmpty() }
                                ?: obj.optString("payload")
                            if (payload.isNotEmpty()) {
                                // 补发的快照在本地已存在时不再重复处理
                                if (obj.optString("syncReason") == snapshotSyncReason) {
                                    try {
                                        val mo = GsonUtils.getGson().fromJson(payload, KitchenOrderMo::class.java)
                                        // A snapshot order is skipped only when markNo and uid
                                        // already exist locally. If parsing fails, it is handed on
                                        // as if new.
                                        if (mo != null && KitchenOrderDao.getInstance().exists(mo.markNo, mo.uid)) {
                                            AppLog.info("[APP] 快照补发：本地已存在，忽略 uid=" + mo.uid + ", markNo=" + mo.markNo)
                                            return
                                        }
                                    } catch (_: Exception) {
                                    }
                                }
                                OrderListAdapter.getInstance(baseActivity).handleOrderJson(payload, 11)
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

                    if (!data.kitchenOrderMoExtList.isNullOrEmpty()) {
                        // The whole local table is loaded for the lookup. With associateBy, a
                        // duplicated uid keeps the last row.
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
                                    // Times are compared as strings, so "newer" is lexicographic.
                                    // It orders correctly only while both sides use the same
                                    // zero-padded "date HH:mm:ss" shape that sinceDateTime builds.
                                    // Equal times count as not newer, so the local row is kept,
                                    // and a differing v2_state is only reported through
                                    // handleDataChange.
                                    val newer = remoteTime > localTime
                                    if (!newer && remoteOrder.v2_state != localOrder.v2_state) {
                                        handleDataChange("order", remoteOrder.uid, remoteOrder.v2_state, localOrder.v2_state, remoteTime, localTime)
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
                            // The ext table is written first, then the same list is pushed into
                            // KitchenOrderDao.
                            KitchenOrderMoExtDao.insertAll(ordersToUpdate)
                            KitchenOrderDao.getInstance().update(ordersToUpdate)
                            changed = true
                        } else {
                            AppLog.info("[APP] 订单数据无需更新（本地数据已是最新）")
                        }
                    }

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
                                        handleDataChange("product", remoteItem.uid, remoteItem.v2_state, localItem.v2_state, remoteTime, localTime)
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

                    if (!data.kitchenProductSplitExtList.isNullOrEmpty()) {
                        val localSplits = KitchenProductSplitDao.query(null, null)
                        // Splits are matched by splitUid but written per sourceUid group, so one
                        // stale row makes its whole group be rewritten.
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

                            if (shouldSync) {
                                KitchenProductSplitDao.replaceBySource(sourceUid, remoteSplits)
                                updatedGroups++
                                changed = true
                            }
                        }

                        if (updatedGroups > 0) {
                            // This flag makes the debounced refresh below run even when isSyncing
                            // is already false.
                            isListLoading = true
                            AppLog.info("[APP] 更新 $updatedGroups 组拆分数据（冲突解决后）")
                        } else {
                            AppLog.info("[APP] 拆分数据无需更新（本地数据已是最新）")
                        }
                    }

                    if (changed) {
                        if (pendingRefreshTask != null) {
                            mainHandler.removeCallbacks(pendingRefreshTask!!)
                        }
                        // A later changed message cancels the earlier pending task, so a burst of
                        // messages less than 300 ms apart ends in one refresh. That refresh lands
                        // at least 650 ms (300 + 350) after the last message.
                        pendingRefreshTask = Runnable {
                            onSyncStopped()
                            // Only isSyncing or isListLoading lets the refresh through. Split
                            // updates set isListLoading. Order or product updates alone refresh
                            // only while isSyncing is still set from onConnectedToHost.
                            if (isSyncing || isListLoading) {
                                isSyncing = false
                                isListLoading = false
                                if (refreshRunnable != null) {
                                    mainHandler.removeCallbacks(refreshRunnable!!)
                                }
                                refreshRunnable = Runnable {
                                    try {
                                        // The list is refreshed only in the foreground, and any
                                        // error from refresh is swallowed so refreshRunnable is
                                        // still cleared.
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
                    // Logs keep at most 512 characters of the message.
                    val preview = if (json.length > 512) (json.substring(0, 512) + "...(truncated)") else json
                    AppLog.error("[APP] 处理消息异常, len=${json.length}, prefix=$preview", e)
                }
            }

            // Each connection callback sets exactly one of connected, connecting, reconnecting or
            // retrying, so syncController sees a single state.
            override fun onRetryScheduled(attempt: Int, nextRetrySec: Int) {
                clientConnected = false
                clientConnecting = false
                clientReconnecting = false
                clientRetrying = true
                retryAttempt = attempt
                // The qualifier is required because the parameter shadows the field.
                this@MainFoodActivity.nextRetrySec = nextRetrySec

                runOnUiThread {
                    doKitchenRefresh()
                    val c = syncController
                    if (c != null) {
                        c.updateConnectionState(clientConnected, clientReconnecting, clientRetrying, clientConnecting)
                    }
                }
            }

            override fun onConnectedToHost(host: String) {
                AppLog.notice("[APP] 已连接主机: $host")
                clientConnected = true
                clientReconnecting = false
                clientRetrying = false
                clientConnecting = false
                nextRetrySec = 0
                // isSyncing lets the first changed message after connecting trigger a list
                // refresh. The upload to the host waits 1 s after the connection callback.
                isSyncing = true
                mainHandler.postDelayed({
                    sendFullDataToHost()
                }, 1000L)

                runOnUiThread {
                    hideLoading()
                    showToast("已成功连接到主机")
                    doKitchenRefresh()
                    syncController?.updateConnectionState(clientConnected, clientReconnecting, clientRetrying, clientConnecting)
                }
            }

            override fun onClientDisconnected() {
                AppLog.alert("[APP] 分机连接断开，正在重连...")
                clientConnected = false
                clientReconnecting = true
                clientRetrying = false
                clientConnecting = false
                nextRetrySec = 0
                runOnUiThread {
                    doKitchenRefresh()
                    syncController?.updateConnectionState(clientConnected, clientReconnecting, clientRetrying, clientConnecting)
                }
            }

            override fun onBecameHost() {
                AppLog.notice("[APP] 本机成为主机")
                hostActive = true
                clientConnected = false
                clientReconnecting = false

                runOnUiThread {
                    hideLoading()
                    doKitchenRefresh()
                }

                if (pendingRunnable != null) {
                    delayHandler.removeCallbacks(pendingRunnable!!)
                }
                // Any earlier poller is cancelled and the count reset, so only one HostStartPoller
                // runs, starting 200 ms later.
                hostPollCount = 0
                pendingRunnable = HostStartPoller(this@MainFoodActivity)
                delayHandler.postDelayed(pendingRunnable!!, 200L)
            }

            override fun onConnectingToHost(host: String) {
                clientConnected = false
                clientReconnecting = false
                clientRetrying = false
                clientConnecting = true
                nextRetrySec = 0
                runOnUiThread {
                    doKitchenRefresh()
                    syncController?.updateConnectionState(clientConnected, clientReconnecting, clientRetrying, clientConnecting)
                }
            }

            override fun onClientJoined(clientId: String) {
                // Snapshot and full ext data each start their own thread, so the client may
                // receive them in either order.
                if (KdsSettings.getFoodOrderSourceMode() == 1 && isStationReady() && isRoleMatch(LanSyncRole.HOST)) {
                    sendOrderSnapshotToClient(clientId)
                }
                sendFullDataToClient(clientId)
                AppLog.notice("[APP] 主机向分机 $clientId 发送全量数据(ext)")
                // reasonChanged runs 300 ms after a client joins. It is posted, not run inline.
                mainHandler.postDelayed({
                    reasonChanged("client_join")
                }, 300L)
            }
        })
        // Local ext changes are forwarded to the peer through these callbacks.
        KdsRuntimeState.orderExtCallback = KitchenOrderMoExtCallback { list -> sendOrderData(list) }
        KdsRuntimeState.productItemExtCallback = KitchenProductItemExtCallback { list -> sendProductData(list) }
        KdsRuntimeState.productSplitExtCallback = KitchenProductSplitExtCallback { list -> sendSplitData(list) }
        updateLanStatus()

        binding.lanStatusView.setOnClickListener { view ->
            showOperateDialog(view)
        }

        // With LAN off, every connection flag is cleared and the helper is released. Release
        // errors are ignored, and kdsHelper keeps its reference.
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

}
