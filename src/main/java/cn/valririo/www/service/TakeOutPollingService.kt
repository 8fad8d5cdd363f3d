/*
 * A self-rescheduling Runnable on a main-looper Handler starts in onCreate and runs until
 * onDestroy removes it. Each run sends a request carrying lastPollTime. A successful, non-empty
 * response goes to store. store writes each order, builds one KitchenOrderMoExt per order, inserts
 * all of them in one batch and then posts one event. lastPollTime is the only state carried from
 * one poll to the next, and it only moves forward.
 */
package cn.valririo.www.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import api.PayConstants
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMoExt
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.WebOrderEvent
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import http.ApiCallback
import http.ApiRequester
import kitchen.KitchenOrderMoExtDao
import kitchen.SyncRestaurantKdsProcessDao
import kitchen.WebOrderDao
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Polls the cloud for new take-out orders while it runs: each new order is stored (web order with its
 * items, and its kitchen state row at the first process's waiting slot), then [WebOrderEvent] 0 is posted.
 */
class TakeOutPollingService : Service() {
    /**
     * Main-looper handler, so each poll and its rescheduling run on the main thread.
     * removeCallbacks in onDestroy needs this same instance to cancel the pending run.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Newest order creation time seen so far, as "yyyy-MM-dd HH:mm:ss" text. It stays empty until
     * an order with a creation time is stored, so the first request carries it empty.
     */
    private var lastPollTime = ""

    private val poll = object : Runnable {
        override fun run() {
            requestOrders()
            // The next run is queued right after requestOrders returns, not when the server
            // answers. Runs therefore start 30 s apart even when a response is slow.
            handler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The first poll runs on the next pass of the main loop. Android calls onCreate once per
        // service instance, so repeated start calls do not begin a second polling loop.
        handler.post(poll)
    }

    override fun onDestroy() {
        // Removing the pending run stops any further requests once the service is destroyed.
        handler.removeCallbacks(poll)
        super.onDestroy()
    }

    private fun requestOrders() {
        // The HashMap copy constructor makes a new map, so adding lastPollTime leaves
        // PayConstants.commonParams unchanged.
        val params = HashMap<String, Any?>(PayConstants.commonParams)
        params["lastPollTime"] = lastPollTime
        ApiRequester.request(
            PayConstants.buildUrl(PayConstants.baseUrl, TAKE_OUT_PATH), this, params,
            Array<ProductOrderAndItems>::class.java, null,
            object : ApiCallback {
                override fun success(apiRespondData: ApiRespondData<*>) {
                    val orders = apiRespondData.result as? Array<*>
                    // A result that is not an array becomes null. A failure flag, a null result
                    // and an empty array all end the callback without storing anything or posting
                    // an event.
                    if (!apiRespondData.isSuccess || orders.isNullOrEmpty()) return
                    // filterIsInstance keeps only ProductOrderAndItems elements and drops nulls
                    // and anything else.
                    store(orders.filterIsInstance<ProductOrderAndItems>())
                }

                override fun error(apiRespondData: ApiRespondData<*>) {
                    Logger.log("TakeOutPollingService: " + apiRespondData.allErrorMessage)
                }
            })
    }

    private fun store(orders: List<ProductOrderAndItems>) {
        // A new formatter is made for each batch. Its pattern matches lastPollTime, so creation
        // times can be compared with lastPollTime as text.
        val format = SimpleDateFormat(DATETIME, Locale.CHINA)
        // 新外卖单进入第一个工序的等待状态
        val firstProcess = SyncRestaurantKdsProcessDao.queryProcesses("isDeleted=?", arrayOf("0")).minByOrNull { it.sortOrder }
        // sortOrder is treated as 1-based, with two state values per process: sortOrder 1 gives 0
        // and sortOrder 3 gives 4. When there is no undeleted process, minByOrNull returns null
        // and the slot is 0.
        val firstSlot = if (firstProcess != null) (firstProcess.sortOrder - 1) * 2 else 0
        // Every state row in one batch gets the same timestamp.
        val now = format.format(Date())
        val exts = ArrayList<KitchenOrderMoExt>()
        for (order in orders) {
            // Each web order is written inside the loop; its state row is only queued here and
            // inserted after the loop.
            WebOrderDao.insertOrReplace(order)
            val ext = KitchenOrderMoExt()
            ext.uid = order.uid
            ext.v2_state = firstSlot
            ext.dateTime = now
            exts.add(ext)
            // A null createDateTime gives an empty string. An empty string is never greater than
            // lastPollTime, so such an order cannot move it.
            val created = order.createDateTime?.let { format.format(it) } ?: ""
            // Every field is zero-padded and ordered from year down to second, so comparing the
            // text orders it by time. For example, "… 10:05:00" is greater than "… 09:59:59", and
            // lastPollTime ends at the newest time in the batch.
            if (created > lastPollTime) lastPollTime = created
        }
        // One batch insert runs after the loop, when all of the batch's web orders are already
        // written.
        KitchenOrderMoExtDao.insertAll(exts)
        // One WebOrderEvent is posted per batch, not per order, and BusProvider delivers it on the
        // main thread.
        BusProvider.getInstance().post(WebOrderEvent(0))
    }

    companion object {
        const val TAKE_OUT_PATH = "kds/queryTakeOutOrders"
        /**
         * 30 000 ms separate the start of one poll from the start of the next.
         */
        const val POLL_INTERVAL_MS = 30_000L
        private const val DATETIME = "yyyy-MM-dd HH:mm:ss"

        @JvmStatic
        fun start(context: Context) {
            // While the service is already running, this sends another start request but creates
            // no second instance.
            context.startService(Intent(context, TakeOutPollingService::class.java))
        }
    }
}
