/*
 * Decides whether a cancelled order still has dishes on this screen, and if so shows a one-button
 * reminder for it. The caller packs the station's filters and loaders into FoodQueryParams and
 * calls shouldRemindInvalidOrder. On true it calls showInvalidOrderReminder, whose Listener hears
 * when the dialog closes.
 */
package app.kds.kitchen

import android.app.Activity
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import kitchen.KitchenOrderDao

/** Decides whether a cancelled web order concerns this KDS, and shows its reminder. */
object FoodQueryLoader {
    /**
     * Loaders and checkers come in as functions, so the decision itself reads no database.
     */
    class FoodQueryParams(
        val processUids: List<Number>,
        val selectedStationUid: Long,
        val stationProductUids: Set<Long>,
        val stationTableUids: Set<Long>,
        val stationChannelNames: Set<String>,
        val itemLoader: (Long) -> List<KitchenProductItem>,
        val orderNameLoader: (Long) -> String,
        val visibilityChecker: (Long, Long, String?, Set<Long>, Set<String>, Map<Long, String>) -> Boolean,
        val logFn: (String) -> Unit,
    )

    interface Listener {
        fun onReminderClosed(orderId: Long) {}
    }

    /** The invalid order has dishes that this KDS shows (its processes, its station). */
    @JvmStatic
    fun shouldRemindInvalidOrder(orderId: Long, params: FoodQueryParams): Boolean {
        // Scans process by process and returns true at the first dish that meets three tests: it
        // matches the order by either uid, it passes the product set (an empty set means any
        // product), and it passes the visibility check. With no process uids, it logs and answers
        // false.
        for (processUid in params.processUids) {
            val visible = params.itemLoader(processUid.toLong()).any { item ->
                (item.orderUid == orderId || item.orderUniqueUid == orderId) &&
                    (params.stationProductUids.isEmpty() || item.productUid in params.stationProductUids) &&
                    params.visibilityChecker(item.tableUid, item.orderUniqueUid, item.orderSource,
                        params.stationTableUids, params.stationChannelNames, emptyMap())
            }
            if (visible) return true
        }
        params.logFn("invalid order $orderId not shown on this KDS")
        return false
    }

    @JvmStatic
    fun showInvalidOrderReminder(activity: Activity, orderId: Long, listener: Listener) {
        // An order with no stored name still gets the reminder, with nothing after the colon.
        val name = KitchenOrderDao.queryOrderNames(setOf(orderId))[orderId].orEmpty()
        val dialog = DialogOperateTip.newInstance(activity)
        dialog.setTitleText("网单已取消")
        dialog.setMessage("网单已取消：$name")
        dialog.setShowCancelButton(false)
        // The listener runs however the dialog is closed.
        dialog.setOnDismissListener { listener.onReminderClosed(orderId) }
        dialog.show()
    }
}
