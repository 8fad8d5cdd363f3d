/*
 * Copies the kitchen process state of a removed dish to the dish that ActionDetailGrouper pairs
 * with it in the same group. The copies are stored together in one batch insert.
 */
package notify

import app.reminder.ActionDetailGrouper
import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse.ClientActionDetailItem
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItemExt
import kitchen.KitchenProductItemDao

/** A dish moved to another table (转菜) keeps its process state: the new item takes the old one's. */
object TransferProcessMigrator {
    /** True when some process state was carried over. */
    fun migrate(items: List<ClientActionDetailItem>?): Boolean {
        if (items.isNullOrEmpty()) return false
        val moved = ArrayList<KitchenProductItemExt>()
        // Within each group, the items of unmatched entries are the sources and the items of
        // matched entries are the targets.
        ActionDetailGrouper.group(items).forEach { group ->
            val removed = group.unmatchedEntries.flatMap { it.actionItem.pendingOrderItems.orEmpty() }
            val added = group.matchedEntries.flatMap { it.actionItem.pendingOrderItems.orEmpty() }
            // Each added item takes the first removed item with the same product uid. It is
            // skipped if there is no such item, if that item has no stored state, or if both share
            // one uid.
            added.forEach { item ->
                val source = removed.firstOrNull { it.productUid == item.productUid } ?: return@forEach
                val state = KitchenProductItemDao.queryList("uid=?", arrayOf(source.uid.toString())).firstOrNull()
                    ?: return@forEach
                if (source.uid == item.uid) return@forEach
                // The new record carries only the uid, the copied v2_state and the current time as
                // its dateTime.
                moved.add(KitchenProductItemExt().apply {
                    uid = item.uid
                    v2_state = state.v2_state
                    dateTime = DateUtils.getCurrentDateStr()
                })
            }
        }
        // Nothing is written when no target found a source.
        if (moved.isNotEmpty()) KitchenProductItemDao.insertAll(moved)
        // Returns true only when at least one record was inserted.
        return moved.isNotEmpty()
    }
}
