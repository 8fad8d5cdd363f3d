package notify

import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse.ClientActionDetailItem

/** Keeps the notice details that concern the selected station. */
object ReminderFilter {
    /**
     * With a station selected (uid > 0): details on its tables (when it names tables) that touch
     * one of its products (when it names products). POS table notices carry no order source, so
     * the channel codes restrict nothing here.
     */
    fun filter(
        items: List<ClientActionDetailItem>?,
        stationUid: Long,
        productUids: Set<Long>,
        tableUids: Set<Long>,
        channelCodes: Set<String>,
        channelMatcher: (String?, Set<String>) -> Boolean
    ): List<ClientActionDetailItem>? {
        if (items == null || stationUid <= 0) return items
        return items.filter { detail ->
            (tableUids.isEmpty() || detail.tableUid in tableUids) &&
                (productUids.isEmpty() || detail.actionItems.orEmpty().any { action ->
                    action.pendingOrderItems.orEmpty().any { it.productUid in productUids }
                })
        }
    }
}
