/*
 * Turns sync action items into kitchen voice reminders. parseActions decodes an item's JSON into
 * per-table ReminderActions. enqueueActions buffers those actions under a lock, and drainActions
 * returns the whole buffer and empties it. dispatchActions checks each action against the kitchen
 * products and an optional MatchContext, then either plays the reminder or reports that no product
 * matched. The pending list is the only shared state, and it is read and written only inside the
 * lock.
 */
package app.reminder

import app.kds2.KdsVoiceReminder
import app.kds2.VoiceReminderType
import cn.valririo.www.hostclient.communication.common.ActionItem
import cn.valririo.www.hostclient.objects.DishesStatus
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.dtos.ChangeTableStatusAndPendingOrderSimpleDto
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.util.GsonUtils

object ReminderDispatcher {

    /**
     * One reminder for one table; when built through createAction, tableUid is positive and
     * productUids is non-empty and holds only positive ids.
     */
    data class ReminderAction(
        val tableUid: Long,
        val productUids: Set<Long>,
        val type: VoiceReminderType,
        val actionType: Int,
        val syncId: Long
    )

    /**
     * Each empty set, or a null predicate, turns that filter off. Keys in visibleTableProductKeys
     * must follow buildKey, so table 12 with product 345 is "12#345".
     */
    data class MatchContext(
        val stationProductUids: Set<Long> = emptySet(),
        val stationTableUids: Set<Long> = emptySet(),
        val processStates: Set<Int> = emptySet(),
        val visibleTableProductKeys: Set<String> = emptySet(),
        val isProductMatched: ((Long) -> Boolean)? = null
    )

    private val lock = Any()
    private val pendingActions = ArrayList<ReminderAction>()

    /**
     * Returns an empty list for a null item, empty data, an unsupported type or JSON that fails to
     * parse, since runCatching swallows the parse exception.
     */
    fun parseActions(actionItem: ActionItem?): List<ReminderAction> {
        if (actionItem == null) return emptyList()
        if (actionItem.actionData.isNullOrEmpty()) return emptyList()
        // The originating action type takes precedence when it is set
        val resolvedActionType = actionItem.fromActionType.takeIf { it > 0 } ?: actionItem.actionType
        if (!isSupportedActionType(resolvedActionType)) return emptyList()
        val dto = runCatching {
            GsonUtils.getGson().fromJson(actionItem.actionData, ChangeTableStatusAndPendingOrderSimpleDto::class.java)
        }.getOrNull() ?: return emptyList()
        val actions = ArrayList<ReminderAction>()
        dto.orderExtends?.forEach { extend ->
            val tableUid = extend.order?.tableUid ?: 0L
            val orderItems = extend.orderItems ?: emptyList()
            // Order-type actions give at most one NEW_ORDER action per table covering all its
            // products, whatever their dish status; table-change types go through buildActions
            // instead.
            if (isOrderActionType(resolvedActionType)) {
                val productUids = collectProductUids(orderItems)
                createAction(
                    tableUid = tableUid,
                    productUids = productUids,
                    type = VoiceReminderType.NEW_ORDER,
                    actionType = resolvedActionType,
                    syncId = actionItem.syncId
                )?.let { actions.add(it) }
                // Only moves on to the next extend; actions already collected are kept.
                return@forEach
            }
            actions.addAll(buildActions(tableUid, orderItems, resolvedActionType, actionItem.syncId))
        }
        return actions
    }

    fun enqueueActions(actionItem: ActionItem?) {
        val actions = parseActions(actionItem)
        if (actions.isEmpty()) return
        // Guards the list against a concurrent drainActions.
        synchronized(lock) {
            pendingActions.addAll(actions)
        }
    }

    fun dispatchActions(
        actions: List<ReminderAction>,
        kitchenProducts: List<KitchenProductItem>,
        skipWrite: Boolean,
        matchContext: MatchContext?
    ) {
        // Every action produces exactly one call, either a reminder or a report carrying
        // MSG_NO_MATCHED_PRODUCT.
        actions.forEach { action ->
            val matched = hasMatchingProduct(action, kitchenProducts, matchContext)
            if (matched) {
                KdsVoiceReminder.remind(
                    action.tableUid,
                    action.type,
                    ACTION_SOURCE,
                    action.syncId,
                    action.actionType,
                    skipWrite
                )
            } else {
                KdsVoiceReminder.reportWithMessage(
                    action.tableUid,
                    action.type,
                    ACTION_SOURCE,
                    action.syncId,
                    action.actionType,
                    skipWrite,
                    MSG_NO_MATCHED_PRODUCT
                )
            }
        }
    }

    fun drainActions(): List<ReminderAction> {
        synchronized(lock) {
            // The caller gets a copy, so later enqueues cannot change the list it is iterating.
            val snapshot = ArrayList(pendingActions)
            pendingActions.clear()
            return snapshot
        }
    }

    private fun hasMatchingProduct(
        action: ReminderAction,
        kitchenProducts: List<KitchenProductItem>,
        matchContext: MatchContext?
    ): Boolean {
        // One matching product is enough. It must be dine-in (isDine 1), on the action's table and
        // in the action's product set, and it must then pass every context filter in turn.
        return kitchenProducts.any { item ->
            if (item.isDine != 1) return@any false
            if (item.tableUid != action.tableUid) return@any false
            if (!action.productUids.contains(item.productUid)) return@any false
            return@any matchesTableUid(item, matchContext)
                && matchesProductUid(item, matchContext)
                && matchesProductPredicate(item, matchContext)
                && matchesProductState(item, matchContext)
                && isVisibleToStation(action, item, matchContext)
        }
    }

    private fun matchesProductPredicate(
        product: KitchenProductItem,
        matchContext: MatchContext?
    ): Boolean {
        // With no context or no predicate, every product passes.
        val matcher = matchContext?.isProductMatched ?: return true
        // When a predicate is set, a non-positive product id fails without calling it.
        if (product.productUid <= 0L) return false
        return matcher(product.productUid)
    }

    private fun matchesProductState(
        product: KitchenProductItem,
        matchContext: MatchContext?
    ): Boolean {
        val states = matchContext?.processStates ?: emptySet()
        // With processStates {1, 2}, a product in v2_state 3 fails; with an empty set, every state
        // passes.
        return states.isEmpty() || states.contains(product.v2_state)
    }

    private fun matchesProductUid(item: KitchenProductItem, matchContext: MatchContext?): Boolean {
        val productUids = matchContext?.stationProductUids ?: emptySet()
        // When the filter is non-empty, a product id of 0 or less always fails.
        return productUids.isEmpty() || (item.productUid > 0L && productUids.contains(item.productUid))
    }

    private fun matchesTableUid(item: KitchenProductItem, matchContext: MatchContext?): Boolean {
        val tableUids = matchContext?.stationTableUids ?: emptySet()
        // Same rule as matchesProductUid, applied to the product's table.
        return tableUids.isEmpty() || (item.tableUid > 0L && tableUids.contains(item.tableUid))
    }

    // New-order reminders skip the visibility check; all others need the table/product pair to be shown
    private fun isVisibleToStation(
        action: ReminderAction,
        item: KitchenProductItem,
        matchContext: MatchContext?
    ): Boolean {
        // A null context skips the check, so every pair counts as visible.
        if (matchContext == null || action.type == VoiceReminderType.NEW_ORDER) return true
        val key = buildKey(item.tableUid, item.productUid)
        return matchContext.visibleTableProductKeys.contains(key)
    }

    private fun createAction(
        tableUid: Long,
        productUids: Set<Long>,
        type: VoiceReminderType,
        actionType: Int,
        syncId: Long
    ): ReminderAction? {
        // Returning null lets callers drop the action through ?.let or listOfNotNull.
        if (tableUid <= 0L || productUids.isEmpty()) return null
        return ReminderAction(tableUid, productUids, type, actionType, syncId)
    }

    private fun collectProductUids(orderItems: List<PendingOrderItem>?): Set<Long> {
        // Drops non-positive ids and duplicates while keeping first-seen order, so ids [5, 0, 5,
        // 7] become {5, 7}.
        return (orderItems ?: emptyList())
            .asSequence()
            .map { it.productUid }
            .filter { it > 0L }
            .toCollection(LinkedHashSet())
    }

    private fun buildActions(
        tableUid: Long,
        orderItems: List<PendingOrderItem>,
        actionType: Int,
        syncId: Long
    ): List<ReminderAction> {
        // Items whose status is neither Normal nor UrgentProduction are ignored. A table with only
        // normal items yields one WAKE_UP action, and one with both kinds yields two.
        val normalItems = orderItems.filter { it.dishesStatus == DishesStatus.Normal }
        val normalProductUids = collectProductUids(normalItems)
        val quickItems = orderItems.filter { it.dishesStatus == DishesStatus.UrgentProduction }
        val quickProductUids = collectProductUids(quickItems)
        return listOfNotNull(
            createAction(tableUid, normalProductUids, VoiceReminderType.WAKE_UP, actionType, syncId),
            createAction(tableUid, quickProductUids, VoiceReminderType.QUICK, actionType, syncId)
        )
    }

    private fun buildKey(tableUid: Long, productUid: Long): String {
        return "$tableUid#$productUid"
    }

    /**
     * These six types build NEW_ORDER actions in parseActions.
     */
    private fun isOrderActionType(actionType: Int): Boolean {
        return actionType == ACTION_ORDER_NEW
            || actionType == ACTION_ORDER_MODIFY
            || actionType == ACTION_ORDER_PAYMENT
            || actionType == ACTION_ORDER_DELETE
            || actionType == ACTION_CANCEL_PART
            || actionType == ACTION_RETURN_PART
    }

    private fun isSpecialActionType(actionType: Int): Boolean {
        return actionType == ACTION_CHANGE_TABLE || actionType == ACTION_CHANGE_TABLE_ALL
    }

    private fun isSupportedActionType(actionType: Int): Boolean {
        // Only the order types and the two table-change types are parsed; parseActions returns an
        // empty list for any other type.
        return isOrderActionType(actionType) || isSpecialActionType(actionType)
    }

    private const val ACTION_ORDER_NEW = 2001
    private const val ACTION_ORDER_MODIFY = 2009
    private const val ACTION_ORDER_PAYMENT = 4001
    private const val ACTION_ORDER_DELETE = 4002
    private const val ACTION_CANCEL_PART = 4003
    private const val ACTION_RETURN_PART = 4004
    private const val ACTION_CHANGE_TABLE = 2003
    private const val ACTION_CHANGE_TABLE_ALL = 2103

    /**
     * Passed as the source on every remind and report call.
     */
    private const val ACTION_SOURCE = "NOTIFY_SYNC"
    private const val MSG_NO_MATCHED_PRODUCT = "NO_MATCHED_PRODUCT"
}
