/*
 * Handles a failed tax refund for the owner's activity. It hides loading, toasts the exception
 * message or a fixed fallback when that message is null or empty, then reports completion with the
 * refresh flag.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.text.TextUtils;

class TaxRefundFailure
    implements Runnable
{

    final TaxRefundTask owner;
    final Exception exception;

    @Override
    public void run()
    {
        owner.activity.hideLoading();
        if (TextUtils.isEmpty(exception.getMessage())) {
            owner.activity.showToast("Tax refund fail!");
        } else {
            owner.activity.showToast(exception.getMessage());
        }
        owner.activity.onRefundFinished(owner.refresh);
    }

    TaxRefundFailure(TaxRefundTask owner, Exception exception)
    {
        this.owner = owner;
        this.exception = exception;
    }
}
