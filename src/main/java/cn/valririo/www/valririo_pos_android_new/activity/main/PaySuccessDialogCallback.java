/*
 * Handles the pay-success popup: confirming calls onSelfOrderPaid only when
 * CategoryConfig.workMode is 0 or 1, and cancelling does nothing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import config.CategoryConfig;

class PaySuccessDialogCallback implements NoticePopup.Callback {
    final ClientHangEventTask task;

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        int workMode = CategoryConfig.workMode;
        // workMode is read when the user confirms, not when the popup was shown.
        if (workMode == 0 || workMode == 1) {
            task.activity.onSelfOrderPaid();
        }
    }

    PaySuccessDialogCallback(ClientHangEventTask clientHangEventTask) {
        task = clientHangEventTask;
    }
}
