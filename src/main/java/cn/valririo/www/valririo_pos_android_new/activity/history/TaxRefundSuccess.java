/*
 * Handles a completed tax refund call for the owner's activity. It hides loading, casts the result
 * to InvoiceBodyResponse and treats only a Messages value exactly equal to "Success" as success.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import cn.valririo.www.fjInvoice.VSDCApiProxy;

import kitchen.TicketExtPrintInfo;

class TaxRefundSuccess implements Runnable {

    final TaxRefundTask owner;
    final Object result;

    @Override
    public void run()
    {
        owner.activity.hideLoading();
        VSDCApiProxy.InvoiceBodyResponse invoice = (VSDCApiProxy.InvoiceBodyResponse) result;
        // The comparison is case-sensitive, and a null Messages falls to the failure toast.
        // onRefundFinished runs in both branches.
        if ("Success".equals(invoice.Messages)) {
            owner.activity.showToast("Tax refund successful!");
            // On success, the response's journal and verification URL are stored on the owner's
            // ticket in a new TicketExtPrintInfo.
            TicketExtPrintInfo ext = new TicketExtPrintInfo();
            ext.setJournal(invoice.Journal);
            ext.setVerificationUrl(invoice.VerificationUrl);
            owner.ticket.setTicketExtPrintInfo(ext);
        } else {

            owner.activity.showToast("Tax refund fail!");
        }

        owner.activity.onRefundFinished(owner.refresh);
    }

    TaxRefundSuccess(TaxRefundTask owner, Object result)
    {
        this.owner = owner;
        this.result = result;
    }
}
