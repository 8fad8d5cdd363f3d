package kitchen

import cn.valririo.www.vo.web_order.ProductOrderAndItems

/** Web / take-out orders with their items (items kept as JSON), table webOrder. */
object WebOrderDao {
    internal val table = BeanTable("webOrder", ProductOrderAndItems::class.java, "id")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: WebOrderDao get() = this

    /** The orders with these ids, newest first, at most [limit]; an empty set gives the newest [limit]. */
    fun queryOrdersWithItems(uids: Set<Long>, limit: Int): List<ProductOrderAndItems> {
        val orders = if (uids.isEmpty()) {
            table.searchDatas(null, null)
        } else {
            uids.chunked(500).flatMap { chunk ->
                table.searchDatas("id IN (" + chunk.joinToString(",") { "?" } + ")", chunk.map { it.toString() }.toTypedArray())
            }
        }
        return orders.sortedByDescending { it.createDateTime?.time ?: 0L }.take(limit)
    }

    fun insertOrReplace(order: ProductOrderAndItems) = table.insert(order)
}
