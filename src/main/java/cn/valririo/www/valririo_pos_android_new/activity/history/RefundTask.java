/*
 * When run, starts voiding the ticket's invoice. The activity, ticket and refresh flag stay on the
 * task so the callback and reply runnables can reach them.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import cn.valririo.www.mo.Ticket;

import taiwan.TaiwanInvoiceApi;

class RefundTask implements Runnable {
    final HistoryOrderActivity activity;
    final Ticket ticket;
    final boolean refresh;

    RefundTask(HistoryOrderActivity activity, Ticket ticket, boolean refresh) {
        this.activity = activity;
        this.ticket = ticket;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        TaiwanInvoiceApi.voidInvoice(ticket, new RefundCallback(this));
    }
}
