package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.text.TextUtils;

/**
 * Reports a failed invoice void and falls back to fixed text when the message is null or empty.
 * The refund is still reported as finished.
 */
class RefundReplyFailure implements Runnable {
    final RefundCallback callback;
    final Exception paramException;

    @Override
    public void run() {
        callback.task.activity.hideLoading();
        if (TextUtils.isEmpty(paramException.getMessage())) {
            callback.task.activity.showToast("作廢失敗");
        } else {
            callback.task.activity.showToast(paramException.getMessage());
        }

        callback.task.activity.onRefundFinished(callback.task.refresh);
    }

    RefundReplyFailure(RefundCallback callback1, Exception exception) {
        callback = callback1;
        paramException = exception;
    }
}
