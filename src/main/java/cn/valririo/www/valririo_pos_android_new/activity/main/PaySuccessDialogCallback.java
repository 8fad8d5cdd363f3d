package cn.valririo.www.valririo_pos_android_new.activity.main;

import config.CategoryConfig;

class PaySuccessDialogCallback implements NoticePopup.Callback {
    final ClientHangEventTask task;

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        // Only work modes 0 and 1 react to confirming. In other modes the dialog just closes.
        int i = CategoryConfig.workMode;
        if (i == 0 || i == 1) {
            task.activity.onSelfOrderPaid();
        }
    }

    PaySuccessDialogCallback(ClientHangEventTask clientHangEventTask) {
        task = clientHangEventTask;
    }
}
