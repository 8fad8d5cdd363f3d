package kitchen

import cn.valririo.www.mo.Ticket
import cn.valririo.www.vo.SdkTicket
import cn.valririo.www.vo.SdkTicketPayment

/** Sale tickets: heads in table ticket, payments in table ticketPayment. */
object TicketRepository {
    internal val table = BeanTable("ticket", SdkTicket::class.java, "uid")
    internal val paymentTable = BeanTable("ticketPayment", SdkTicketPayment::class.java)

    @JvmStatic
    fun getInstance() = this

    /** Tickets whose head matches, each with its payments. */
    fun query(where: String?, args: Array<String>?): List<Ticket> =
        table.searchDatas(where, args).map { head ->
            val ticket = Ticket()
            ticket.sdkTicket = head
            ticket.sdkTicketpayments = paymentTable.searchDatas("ticketUid=?", arrayOf(head.uid.toString()))
            ticket
        }
}
