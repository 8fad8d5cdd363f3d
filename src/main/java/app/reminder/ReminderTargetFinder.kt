/*
 * Turns notification detail items into per-table voice reminders with duplicates removed, then
 * plays each one through KdsVoiceReminder. collectReminderTargets makes two passes. The first goes
 * over the groups from ActionDetailGrouper, producing transfer reminders and recording every
 * grouped action item. The second goes over the raw detail items, producing change-table,
 * new-order and refund reminders for items not already recorded. Product and table checks come
 * from the three predicates the caller passes in, which sendReminders simply forwards.
 */
package app.reminder

import app.kds2.KdsVoiceReminder
import app.kds2.VoiceReminderType
import cn.valririo.www.hostclient.communication.common.ClientActionType
import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse

object ReminderTargetFinder {
    data class ReminderTarget(val tableUid: Long, val type: VoiceReminderType)

    fun sendReminders(
        detailItems: List<NewNotifyResponse.ClientActionDetailItem>?,
        isProductMatched: (Long) -> Boolean,
        isFirstProcessProductMatched: (Long) -> Boolean,
        isTableProductVisible: (Long, Long) -> Boolean,
    ) {
        val targets =
            collectReminderTargets(
                detailItems = detailItems,
                isProductMatched = isProductMatched,
                isFirstProcessProductMatched = isFirstProcessProductMatched,
                isTableProductVisible = isTableProductVisible,
            )
        /**
         * Each target triggers one remind call, in the order targets were first collected, with a
         * fixed source label and zero or null for the remaining arguments.
         */
        targets.forEach { target ->
            KdsVoiceReminder.remind(
                target.tableUid,
                target.type,
                "ACTION_DETAIL_ITEMS",
                0L,
                0,
                null,
            )
        }
    }

    fun collectReminderTargets(
        detailItems: List<NewNotifyResponse.ClientActionDetailItem>?,
        isProductMatched: (Long) -> Boolean,
        isFirstProcessProductMatched: (Long) -> Boolean,
        isTableProductVisible: (Long, Long) -> Boolean,
    ): List<ReminderTarget> {
        // Null or empty input yields no targets, so sendReminders plays nothing.
        if (detailItems.isNullOrEmpty()) return emptyList()

        // A linked set drops repeated table and type pairs, because ReminderTarget is a data class
        // compared by value, while keeping first-seen order; two action items adding to table 5
        // give a single NEW_ORDER reminder.
        val targets = linkedSetOf<ReminderTarget>()
        // Action items seen in any group, matched or not, are kept out of the second pass so they
        // never also produce new-order or refund reminders.
        val matchedActionItems = HashSet<NewNotifyResponse.ClientActionItem>()
        ActionDetailGrouper.group(detailItems).forEach { group ->
            group.matchedEntries.forEach { entry ->
                if (anyPendingItemMatches(entry.actionItem, isProductMatched) &&
                    anyTableItemVisible(entry.actionItem, entry.detailItem.tableUid, isTableProductVisible)
                ) {
                    // A transfer reminder needs one pending product that passes isProductMatched
                    // and one pending product, possibly a different one, that is visible on that
                    // entry's table.
                    addTarget(targets, entry.detailItem.tableUid, VoiceReminderType.TRANSFER)
                }
                matchedActionItems.add(entry.actionItem)
            }
            group.unmatchedEntries.forEach { entry ->
                matchedActionItems.add(entry.actionItem)
            }
        }
        detailItems.forEach { detailItem ->
            val actionItems = detailItem.actionItems ?: return@forEach
            // For the two change-table action codes only removal items matter: any Remove or
            // PartRemove gives one CHANGE_TABLE reminder, and every other item in this detail, Add
            // included, is skipped.
            if (isChangeTableActionCode(detailItem.actionCode)) {
                if (actionItems.any { it.isRemovalAction() }) {
                    addTarget(targets, detailItem.tableUid, VoiceReminderType.CHANGE_TABLE)
                }
                return@forEach
            }
            actionItems.forEach { actionItem ->
                if (actionItem in matchedActionItems) return@forEach
                val reminderType =
                    when (actionItem.clientActionType) {
                        ClientActionType.Add -> {
                            // An added item announces a new order only if some pending product
                            // passes both the product and the first-process predicates; for
                            // example, product 7 passing both on table 5 gives (5, NEW_ORDER).
                            if (anyPendingItemMatches(actionItem) { uid ->
                                    isProductMatched(uid) && isFirstProcessProductMatched(uid)
                                }
                            ) {
                                VoiceReminderType.NEW_ORDER
                            } else {
                                null
                            }
                        }

                        // Full and partial removals both map to REFUND; any other action type
                        // yields null and the item is skipped.
                        ClientActionType.Remove,
                        ClientActionType.PartRemove,
                        -> VoiceReminderType.REFUND

                        else -> null
                    } ?: return@forEach
                addTarget(targets, detailItem.tableUid, reminderType)
            }
        }
        return targets.toList()
    }

    // Only tables with a positive uid get a reminder.
    private fun addTarget(
        targets: MutableSet<ReminderTarget>,
        tableUid: Long,
        type: VoiceReminderType,
    ) {
        if (tableUid > 0L) {
            targets.add(ReminderTarget(tableUid, type))
        }
    }

    private fun anyPendingItemMatches(
        actionItem: NewNotifyResponse.ClientActionItem,
        matcher: (Long) -> Boolean,
    ): Boolean {
        // Null pending items give false, and products with a non-positive uid are skipped before
        // the matcher is called.
        return actionItem.pendingOrderItems?.any { item ->
            item.productUid > 0L && matcher(item.productUid)
        } ?: false
    }

    private fun anyTableItemVisible(
        actionItem: NewNotifyResponse.ClientActionItem,
        tableUid: Long,
        isTableProductVisible: (Long, Long) -> Boolean,
    ): Boolean {
        // The table check sits inside the loop, so a non-positive table uid makes every item fail
        // and the result false.
        return actionItem.pendingOrderItems?.any { item ->
            tableUid > 0L && item.productUid > 0L && isTableProductVisible(tableUid, item.productUid)
        } ?: false
    }

    private fun NewNotifyResponse.ClientActionItem.isRemovalAction(): Boolean {
        return clientActionType == ClientActionType.Remove || clientActionType == ClientActionType.PartRemove
    }

    private fun isChangeTableActionCode(actionCode: Int): Boolean {
        return actionCode == 1003 || actionCode == 2010
    }
}
