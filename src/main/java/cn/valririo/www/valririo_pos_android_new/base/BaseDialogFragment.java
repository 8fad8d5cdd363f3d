package cn.valririo.www.valririo_pos_android_new.base;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialog fragments. Listeners come in two shapes, {@link Callback} and
 * {@link DialogCallback}; confirm, cancel and neutral fire whichever are set, then close the dialog.
 */
public class BaseDialogFragment extends DialogFragment {

    public interface Callback {
        void onConfirm(Intent data);

        void onCancel();

        void onNeutral();
    }

    public interface DialogCallback {
        void onConfirmed(Intent data);

        void onCancelled();

        void onDismissed();
    }

    private Callback callback;
    private DialogCallback dialogCallback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setDialogCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    public void show(BaseActivity activity) {
        showIn(activity.getSupportFragmentManager());
    }

    public void display(BaseActivity activity) {
        show(activity);
    }

    public void show(Fragment fragment) {
        showIn(fragment.getChildFragmentManager());
    }

    /** A screen that is covered (its state saved) still gets the dialog: it shows when the screen comes back. */
    private void showIn(FragmentManager manager) {
        if (manager.isStateSaved()) {
            manager.beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
        } else {
            show(manager, getClass().getSimpleName());
        }
    }

    /** Added to its activity and not being removed. */
    public boolean isShowing() {
        return isAdded() && !isRemoving();
    }

    protected void confirm(Intent data) {
        if (callback != null) {
            callback.onConfirm(data);
        }
        if (dialogCallback != null) {
            dialogCallback.onConfirmed(data);
        }
        dismissAllowingStateLoss();
    }

    protected void cancel() {
        if (callback != null) {
            callback.onCancel();
        }
        if (dialogCallback != null) {
            dialogCallback.onCancelled();
        }
        dismissAllowingStateLoss();
    }

    protected void neutral() {
        if (callback != null) {
            callback.onNeutral();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogCallback != null) {
            dialogCallback.onDismissed();
        }
    }
}
