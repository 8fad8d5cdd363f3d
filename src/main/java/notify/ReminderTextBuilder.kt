/*
 * Turns notice details into display text, one line per detail whose table is found in the local
 * table store: the table name, then each action with its product names, then the remark.
 */
package notify

import app.reminder.ActionDetailGrouper
import cn.valririo.www.hostclient.communication.common.ClientActionType
import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse.ClientActionDetailItem
import kitchen.RestaurantTableDao
import restaurant.TableNameUtil

/** The text of a notice: one line a detail, "<桌台> <动作> <菜品> <备注>". */
object ReminderTextBuilder {
    fun build(items: List<ClientActionDetailItem>?): String? {
        if (items.isNullOrEmpty()) return null
        // The action items that ActionDetailGrouper places in any group, matched or unmatched, are
        // the ones labelled 转菜 below.
        val transfers = ActionDetailGrouper.group(items).flatMap { it.matchedEntries + it.unmatchedEntries }
            .map { it.actionItem }.toSet()
        // A detail whose table uid has no stored table is dropped entirely, remark included.
        val lines = items.mapNotNull { detail ->
            val table = RestaurantTableDao.queryList("uid=?", arrayOf(detail.tableUid.toString())).firstOrNull()
                ?.let { TableNameUtil.getDisplayName(it) } ?: return@mapNotNull null
            val actions = detail.actionItems.orEmpty().joinToString(" ") { action ->
                val verb = when {
                    // Codes 1003 and 2010 label every action of the detail 换桌, and this check runs
                    // before the transfer and add checks.
                    detail.actionCode == 1003 || detail.actionCode == 2010 -> "换桌"
                    action in transfers -> "转菜"
                    action.clientActionType == ClientActionType.Add -> "加菜"
                    else -> "退菜"
                }
                verb + " " + action.pendingOrderItems.orEmpty().joinToString("、") { it.productName.orEmpty() }
            }
            // Empty parts are left out, so a detail with no actions and no remark is just the
            // table name.
            listOf(table, actions.trim(), detail.remark?.trim().orEmpty()).filter { it.isNotEmpty() }.joinToString(" ")
        }
        // When every detail was dropped the result is null, not an empty string.
        return lines.joinToString("\n").takeIf { it.isNotEmpty() }
    }
}
