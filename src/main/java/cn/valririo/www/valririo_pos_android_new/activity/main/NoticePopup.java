/*
 * Shows a message in a WarningDialogFragment over the given activity and passes the dialog's
 * confirm and cancel on to the caller's Callback.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/** A notice over the cashier screen with cancel and confirm. */
public class NoticePopup {
    public interface Callback {
        void onCancel();

        void onConfirm();
    }

    /**
     * The activity that each dialog is shown over.
     */
    private final BaseActivity activity;

    public NoticePopup(BaseActivity activity) {
        this.activity = activity;
    }

    public void show(View anchor, String message, Callback callback) {
        WarningDialogFragment dialog = WarningDialogFragment.newMessageInstance(message);
        dialog.setCallback(new BaseDialogFragment.Callback() {
            @Override
            public void onConfirm(android.content.Intent data) {
                // The Intent that comes with the dialog's confirm is not passed on; the caller
                // only learns that confirm was chosen.
                callback.onConfirm();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onNeutral() {
            }
        });
        dialog.show(activity);
    }
}
