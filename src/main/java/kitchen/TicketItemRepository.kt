package kitchen

import cn.valririo.www.vo.SdkTicketItem

/** Lines of the sale tickets, table ticketItem. */
object TicketItemRepository {
    internal val table = BeanTable("ticketItem", SdkTicketItem::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    fun query(where: String?, args: Array<String>?): List<SdkTicketItem> = table.searchDatas(where, args)
}
