/*
 * Groups kitchen dishes into their orders for the whole-order board. It keeps only dishes that
 * pass the finish check, the product filter and the station limits. The result reuses the order
 * objects of ordersByUid and sets their dish lists.
 */
package app.kds.kitchen

import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem

/** Builds the orders of the whole-order board from the dishes this screen shows. */
object KitchenOrderFilter {
    data class StationConstraints(
        val restrictedProductUids: Set<Long> = emptySet(),
        val restrictedTableUids: Set<Long> = emptySet(),
        val restrictedChannels: Set<String> = emptySet(),
    )

    /** Orders (in the order of their first dish) holding only their visible dishes. */
    @JvmStatic
    fun filterOrders(
        items: List<KitchenProductItem>,
        ordersByUid: Map<Long, KitchenOrderMo>,
        canFinishItem: (KitchenProductItem) -> Boolean,
        productUidFilter: (KitchenProductItem) -> Boolean,
        stationConstraints: StationConstraints,
        channelSourceMatcher: (String?, Set<String>) -> Boolean,
    ): ArrayList<KitchenOrderMo> {
        val visible = LinkedHashMap<Long, ArrayList<KitchenProductItem>>()
        for (item in items) {
            // A dish with no positive orderUniqueUid is grouped by orderUid; dishes whose order is
            // not in the map are dropped.
            val orderUid = item.orderUniqueUid.takeIf { it > 0L } ?: item.orderUid
            val order = ordersByUid[orderUid] ?: continue
            if (!canFinishItem(item) || !productUidFilter(item)) continue
            val c = stationConstraints
            if (c.restrictedProductUids.isNotEmpty() && item.productUid !in c.restrictedProductUids) continue
            if (c.restrictedTableUids.isNotEmpty() && order.tableUid !in c.restrictedTableUids) continue
            // The matcher gets the channel set even when it is empty; ChannelCodes.matchesChannel
            // then lets every source through.
            if (!channelSourceMatcher(order.orderSource, c.restrictedChannels)) continue
            visible.getOrPut(orderUid) { ArrayList() }.add(item)
        }
        val result = ArrayList<KitchenOrderMo>()
        for ((orderUid, orderItems) in visible) {
            val order = ordersByUid.getValue(orderUid)
            // Overwrites the order's dish list in place; orders with no visible dish are left out
            // and keep their old list. For example, dishes A (order 5), B (order 7) and C (order
            // 5) give order 5 with A and C, then order 7 with B.
            order.productItems = orderItems
            result.add(order)
        }
        return result
    }
}
