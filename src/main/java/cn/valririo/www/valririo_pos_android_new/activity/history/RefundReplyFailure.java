/*
 * Runs on the UI thread after a failed void. It hides loading, toasts the exception message or a
 * fixed fallback text when that message is null or empty, then calls onRefundFinished with the
 * task's refresh flag.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.text.TextUtils;

class RefundReplyFailure implements Runnable {
    final RefundCallback callback;
    final Exception exception;

    @Override
    public void run() {
        callback.task.activity.hideLoading();
        if (TextUtils.isEmpty(exception.getMessage())) {
            callback.task.activity.showToast("作廢失敗");
        } else {
            callback.task.activity.showToast(exception.getMessage());
        }

        callback.task.activity.onRefundFinished(callback.task.refresh);
    }

    RefundReplyFailure(RefundCallback callback, Exception exception) {
        this.callback = callback;
        this.exception = exception;
    }
}
