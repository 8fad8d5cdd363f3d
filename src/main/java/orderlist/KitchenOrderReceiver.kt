package orderlist

import android.content.Context
import app.kds2.AppFlags
import app.kds2.KitchenLogger
import cn.valririo.www.hostclient.communication.HostClientConnection
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.util.GsonUtils
import kitchen.KitchenItemManager
import kitchen.KitchenOrderDao
import kitchen.SyncRestaurantKdsProcessDao
import logging.Logger

/**
 * Receiver of the kitchen orders that the POS pushes (order source mode 1) or that the LAN host
 * forwards (source 11): each order JSON (a [KitchenOrderMo] with its productItems) is stored in the
 * waiting slot of the first process, logged, and handed to the listener.
 */
class KitchenOrderReceiver private constructor() {

    interface KitchenOrderListener {
        fun onKitchenOrder(kitchenOrderJsonStr: String?)
    }

    @Volatile
    private var listener: KitchenOrderListener? = null

    /** Starts the POS link that brings the kitchen orders. */
    fun start() = HostClientConnection.start()

    fun setOnKitchenOrderListener(listener: KitchenOrderListener?) {
        this.listener = listener
    }

    fun setListener(listener: KitchenOrderListener?) = setOnKitchenOrderListener(listener)

    fun release() {
        listener = null
    }

    fun handleOrderJson(json: String, source: Int) {
        val handled = try {
            val order = GsonUtils.getGson().fromJson(json, KitchenOrderMo::class.java)
            val waitingState = SyncRestaurantKdsProcessDao.queryList("isDeleted=?", arrayOf("0"))
                .minByOrNull { it.sortOrder }?.let { (it.sortOrder - 1) * 2 } ?: 0
            if (order.uniqueUid == 0L) order.uniqueUid = order.uid
            order.v2_state = waitingState
            KitchenOrderDao.table.insert(order)
            order.productItems.orEmpty().forEach { item ->
                item.v2_state = waitingState
                item.orderUid = order.uid
                item.orderUniqueUid = order.uniqueUid
                KitchenItemManager.getInstance().insertItem(item)
            }
            true
        } catch (e: Exception) {
            Logger.getInstance().error("kitchen order from source $source not stored: ${e.message}")
            false
        }
        KitchenLogger.logKitchenOrder(handled, json)
        if (handled) {
            AppFlags.postFlag(1002)
            listener?.onKitchenOrder(json)
        }
    }

    companion object {
        private val shared = KitchenOrderReceiver()

        @JvmStatic
        fun getInstance(context: Context?): KitchenOrderReceiver = shared
    }
}
