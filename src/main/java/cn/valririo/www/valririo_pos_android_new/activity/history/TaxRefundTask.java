package cn.valririo.www.valririo_pos_android_new.activity.history;

import cn.valririo.www.fjInvoice.VSDCApiProxy;
import cn.valririo.www.mo.Ticket;

/**
 * Asks the fiscal service for the ticket's tax refund off the UI thread; the answer is shown on it.
 * The refresh flag is passed unchanged to onRefundFinished.
 */
class TaxRefundTask implements Runnable {
    final HistoryOrderActivity activity;
    final Ticket ticket;
    final boolean refresh;

    TaxRefundTask(HistoryOrderActivity activity, Ticket ticket, boolean refresh) {
        this.activity = activity;
        this.ticket = ticket;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        try {
            activity.runOnUiThread(new TaxRefundSuccess(this, VSDCApiProxy.refund(ticket)));
        } catch (Exception e) {
            activity.runOnUiThread(new TaxRefundFailure(this, e));
        }
    }
}
