package app.reminder

import cn.valririo.www.hostclient.communication.common.ClientActionType
import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse.ClientActionDetailItem
import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse.ClientActionItem

/**
 * Finds the transfers (转菜) in a notice: a Remove of a dish on one table paired with an Add of the
 * same product on another. The Add (the dish's new table) is the matched entry, the Remove the
 * unmatched one.
 */
object ActionDetailGrouper {
    data class Entry(val actionItem: ClientActionItem, val detailItem: ClientActionDetailItem)

    data class Group(val matchedEntries: List<Entry>, val unmatchedEntries: List<Entry>)

    fun group(detailItems: List<ClientActionDetailItem>): List<Group> {
        val entries = detailItems.flatMap { detail -> detail.actionItems.orEmpty().map { Entry(it, detail) } }
        val adds = entries.filter { it.actionItem.clientActionType == ClientActionType.Add }.toMutableList()
        val groups = ArrayList<Group>()
        entries.filter { it.actionItem.clientActionType == ClientActionType.Remove }.forEach { remove ->
            val productUids = remove.actionItem.pendingOrderItems.orEmpty().map { it.productUid }.toSet()
            val add = adds.firstOrNull { add ->
                add.detailItem.tableUid != remove.detailItem.tableUid &&
                    add.actionItem.pendingOrderItems.orEmpty().any { it.productUid in productUids }
            } ?: return@forEach
            adds.remove(add)
            groups.add(Group(listOf(add), listOf(remove)))
        }
        return groups
    }
}
