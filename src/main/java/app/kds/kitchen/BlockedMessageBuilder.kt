package app.kds.kitchen

/** Text of the tip that lists the dishes an order operation could not move. */
object BlockedMessageBuilder {
    data class BlockedProduct(val name: String?, val processName: String?)

    @JvmStatic
    fun buildBlockedMessage(currentProcessName: String, blockedItems: List<BlockedProduct>): String {
        val sb = StringBuilder("以下菜品不在【").append(currentProcessName).append("】，未能操作：")
        for (item in blockedItems) {
            sb.append('\n').append(item.name.orEmpty())
            if (!item.processName.isNullOrEmpty()) sb.append("【").append(item.processName).append("】")
        }
        return sb.toString()
    }
}
