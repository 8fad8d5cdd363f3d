/*
 * Runs on the UI thread after a successful void. It hides loading, toasts the reply message and
 * calls onRefundFinished with the task's refresh flag.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import cn.valririo.www.vo.TaiwanReplyResult;

class RefundReplySuccess implements Runnable {
    final RefundCallback callback;
    final Object result;

    @Override
    public void run() {
        callback.task.activity.hideLoading();

        // A result of any other type throws ClassCastException here, after loading is already
        // hidden.
        TaiwanReplyResult.Reply reply = (TaiwanReplyResult.Reply) result;
        callback.task.activity.showToast(reply.message);

        callback.task.activity.onRefundFinished(callback.task.refresh);
    }

    RefundReplySuccess(RefundCallback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }
}
