/*
 * Runs the host link on one daemon thread and lets any thread send over it. The worker field is
 * both run flag and identity: a loop continues only while worker is its own thread, so stop
 * clearing it, or a later start installing a new thread, ends the old loop at its next check.
 * While connected, the link thread publishes socket and writer, and it clears them on every exit.
 * Each received line goes to handleMessage, and the first scene on a connection also posts
 * InitEvent(0).
 */
package cn.valririo.www.hostclient.communication

import kitchen.LocalDatabase
import app.kds.ConfigStore
import app.kds.kitchen.KitchenOrderSync
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.hostclient.communication.entity.NotifyInformation
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.hostclient.objects.dtos.ChangeTableStatusAndPendingOrderSimpleDto
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InitEvent
import cn.valririo.www.otto.PendingOrderNotifyEvent
import cn.valririo.www.util.GsonUtils
import cn.valririo.www.vo.SdkRestaurantTable
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import hostorder.PendingOrderDao
import hostorder.PendingOrderItemDao
import hostorder.TableStatusDao
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.Writer
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.StandardCharsets
import kitchen.RestaurantTableDao
import logging.Logger
import notice.NoticeCenter
import orderlist.KitchenOrderReceiver

/**
 * The KDS end of the POS link (host-client mode): one plain socket to the POS host at the settings
 * [HOST_KEY] / [PORT_KEY], one JSON message a line each way. The host sends notifications
 * (`{"type":"notify","notify":NotifyInformation,…}`, the scene carrying tables, table states and
 * pending orders with their items) and kitchen orders (`{"type":"kitchenOrder","kitchenOrderJson":…}`);
 * the carried rows are stored, the notification posted as [PendingOrderNotifyEvent] and the kitchen
 * rows rebuilt. Commands go back with [send]. A dropped link is connected again until [stop].
 */
object HostClientConnection {
    /**
     * Host and port are read again on each connection attempt, so a changed setting applies at the
     * next reconnect.
     */
    const val HOST_KEY = "pos_host_ip"
    const val PORT_KEY = "pos_host_port"
    /**
     * The pause comes after every ended attempt, whether the connect failed or a live link
     * dropped.
     */
    private const val RECONNECT_MS = 2000L
    private const val TAG = "HostClient"

    /**
     * Guards only the check-and-set of worker in start and stop.
     */
    private val lock = Any()
    @Volatile
    private var worker: Thread? = null
    /**
     * Kept so stop can close it and so end a readLine that is blocked on it.
     */
    @Volatile
    private var socket: Socket? = null
    /**
     * Null whenever no connection is up; send reads it once and gives up on null.
     */
    @Volatile
    private var writer: Writer? = null

    /** Starts the link once; a second call while it runs does nothing. */
    fun start() {
        synchronized(lock) {
            if (worker != null) return
            val thread = Thread({ runLink() }, "pos-host-client")
            thread.isDaemon = true
            worker = thread
            thread.start()
        }
    }

    fun stop() {
        // Taking and clearing worker under the lock lets only one stop act; the interrupt ends the
        // reconnect sleep, and closing the socket ends a blocked read.
        val thread = synchronized(lock) { worker.also { worker = null } } ?: return
        thread.interrupt()
        runCatching { socket?.close() }
    }

    /** Sends one command to the host; false when the link is down. */
    fun send(command: JsonObject): Boolean {
        // A write to a socket that closes meanwhile throws, which is logged and turned into false.
        val out = writer ?: return false
        return try {
            // Locking on the writer keeps concurrent commands whole, one JSON line each, matching
            // the host's line framing.
            synchronized(out) {
                out.write(command.toString() + "\n")
                out.flush()
            }
            true
        } catch (e: Exception) {
            Logger.getInstance().error("$TAG send failed: ${e.message}")
            false
        }
    }

    private fun runLink() {
        val me = Thread.currentThread()
        while (worker === me) {
            val host = ConfigStore.getValue(HOST_KEY, "127.0.0.1")
            // A port setting that is not a number, such as "abc", becomes 0.
            val port = ConfigStore.getValue(PORT_KEY, "0").toIntOrNull() ?: 0
            try {
                Socket().use { s ->
                    s.connect(InetSocketAddress(host, port), 3000)
                    socket = s
                    val reader = BufferedReader(InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))
                    writer = OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)
                    Logger.getInstance().info("$TAG connected to $host:$port")
                    // Reset per connection, so InitEvent(0) is posted once per connection, after
                    // the first scene message.
                    var sceneSeen = false
                    while (worker === me) {
                        // Null means the host closed the stream; leaving the loop leads to a
                        // reconnect.
                        val line = reader.readLine() ?: break
                        if (line.isBlank()) continue
                        // A message that fails to parse or store is logged and skipped; the link
                        // stays up.
                        try {
                            if (handleMessage(line) && !sceneSeen) {
                                sceneSeen = true
                                BusProvider.getInstance().post(InitEvent(0))
                            }
                        } catch (e: Exception) {
                            Logger.getInstance().error("$TAG bad message: ${e.message}")
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.getInstance().warn("$TAG link to $host:$port down: ${e.message}")
            } finally {
                // Cleared on every exit so send returns false until the next connection is up.
                writer = null
                socket = null
            }
            try {
                Thread.sleep(RECONNECT_MS)
            } catch (e: InterruptedException) {
                // Interrupted during the pause: the thread ends without reconnecting.
                return
            }
        }
    }

    /** Handles one message of the host; true when it was the scene. */
    internal fun handleMessage(line: String): Boolean {
        val message = JsonParser.parseString(line).asJsonObject
        val gson = GsonUtils.getGson()
        // Kitchen orders bypass all notification handling and are never the scene.
        if (message.get("type")?.asString == "kitchenOrder") {
            KitchenOrderReceiver.getInstance(ManagerApp.getInstance()).handleOrderJson(message.get("kitchenOrderJson").asString, 0)
            return false
        }
        val info = gson.fromJson(message.get("notify"), NotifyInformation::class.java)
        var scene = false
        // Rows are stored only for code 0, but every parsed notification is still posted below.
        if (info.code == 0) {
            when (info.notifyType) {
                // A scene replaces all four tables wholesale; items are taken from the orders'
                // nested lists, skipping null lists.
                NotifyType.NOTIFY_INIT_SCENE -> {
                    val tables: List<SdkRestaurantTable> =
                        gson.fromJson(message.get("tables"), object : TypeToken<List<SdkRestaurantTable>>() {}.type)
                    val orders: List<PendingOrder> =
                        gson.fromJson(message.get("pendingOrders"), object : TypeToken<List<PendingOrder>>() {}.type)
                    RestaurantTableDao.replaceAll(tables)
                    TableStatusDao.replaceAll(tableStatuses(message))
                    PendingOrderDao.replaceAll(orders)
                    PendingOrderItemDao.replaceAll(orders.flatMap { it.items.orEmpty() })
                    scene = true
                }

                NotifyType.NOTIFY_SYNC -> {
                    tableStatuses(message).forEach { TableStatusDao.table.insert(it) }
                    info.actionItem?.actionData?.let { storeSync(it) }
                }
            }
        }
        BusProvider.getInstance().post(PendingOrderNotifyEvent(info))
        // New and forwarded notices go to the notice listeners; any other type with code 0 asks
        // for a kitchen sync, and other codes do neither.
        if (info.notifyType == NotifyType.NOTIFY_NEW_NOTIFY || info.notifyType == NotifyType.NOTIFY_FORWARD) {
            NoticeCenter.notifyListeners(info)
        } else if (info.code == 0) {
            KitchenOrderSync.requestSync()
        }
        return scene
    }

    /**
     * A missing tableStatuses member gives an empty list.
     */
    private fun tableStatuses(message: JsonObject): List<TableStatus> =
        GsonUtils.getGson().fromJson<List<TableStatus>>(message.get("tableStatuses"),
            object : TypeToken<List<TableStatus>>() {}.type).orEmpty()

    /** Writes the changed orders with their items and deletes the removed ones, in one transaction. */
    private fun storeSync(actionData: String) {
        val dto = GsonUtils.getGson().fromJson(actionData, ChangeTableStatusAndPendingOrderSimpleDto::class.java) ?: return
        val db = LocalDatabase.getDatabase()
        db.beginTransaction()
        try {
            // Entries without an order are skipped.
            dto.orderExtends.orEmpty().forEach { extend ->
                val order = extend.order ?: return@forEach
                PendingOrderDao.insertOrReplace(order)
                // Items are replaced, not merged: an entry with null items leaves its order with
                // none.
                replaceItems(order.uid, extend.orderItems.orEmpty())
            }
            dto.deletePendingOrderUIds.orEmpty().forEach { uid ->
                PendingOrderDao.delete(uid)
                replaceItems(uid, emptyList())
            }
            // If any step throws, this is skipped, so endTransaction does not commit the partial
            // changes.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun replaceItems(orderUid: Long, items: List<PendingOrderItem>) {
        PendingOrderItemDao.table.delete("pendingOrderUid=?", arrayOf(orderUid.toString()))
        items.forEach { PendingOrderItemDao.insertOrReplace(it) }
    }
}
