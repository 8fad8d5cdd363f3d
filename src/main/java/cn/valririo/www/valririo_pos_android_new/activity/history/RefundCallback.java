/*
 * Receives the result of voiding an invoice through TaiwanInvoiceApi and posts it to the task's
 * activity UI thread, as either RefundReplySuccess or RefundReplyFailure.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

class RefundCallback implements taiwan.TaiwanRequest.Callback {
    final RefundTask task;

    @Override
    public void success(Object result) {
        task.activity.runOnUiThread(new RefundReplySuccess(this, result));
    }

    @Override
    public void failed(Exception exception) {
        task.activity.runOnUiThread(new RefundReplyFailure(this, exception));
    }

    RefundCallback(RefundTask task) {
        this.task = task;
    }
}
