/*
 * Base for non-cancelable dialogs that report back through a DialogCallback, show a full-screen
 * loading popup over themselves and raise toasts through the application object. Subclasses pass
 * results with forwardIntent or cancelCallback, toggle the loading popup with showLoading and
 * dismissLoading, and can size themselves with adjustWindow. Dismissing through dismiss closes the
 * loading popup first and posts a DismissEvent on the shared bus, so bus listeners hear of each
 * such dismissal.
 */
package app.kds2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DismissEvent;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.valririo_pos_android_new.view.CustomPopupWindow;
import cn.valririo.www.util.DisplayUtils;

import logging.Logger;

public abstract class BasePopupDialog extends Dialog {
    /**
     * Receiver of results and cancellation; forwardIntent and cancelCallback do nothing while it
     * is null.
     */
    public DialogCallback callback;
    public Context context;
    /**
     * Created lazily by displayLoading and then kept, so one popup instance serves every later
     * loading message of this dialog.
     */
    public PopupWindow loadingPopup;
    private boolean registered = false;

    public BasePopupDialog(Context context, int themeId) {
        super(context, themeId);
        this.context = context;
        // Back key and outside touches cannot close the dialog; closing has to go through dismiss
        // or safeDismiss.
        setCancelable(false);
    }

    public void cancelCallback() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void dismissLoading() {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
    }

    public void forwardIntent(Intent intent) {
        if (callback != null) {
            callback.onResult(intent);
        }
    }

    /**
     * Dismisses only while showing, and logs instead of throwing if the window operation fails, so
     * callers that run late do not crash.
     */
    public void safeDismiss() {
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            Logger.getInstance().e("safeDismiss exception");
        }
    }

    @Override
    public void dismiss() {
        // The loading popup is anchored to this dialog's window, so it is closed before that
        // window goes away.
        dismissLoading();
        // Posted on every call to dismiss, including through safeDismiss, before the window is
        // actually removed.
        BusProvider.getInstance().post(new DismissEvent());
        if (registered) {
            BusProvider.getInstance().unregister(this);
        }
        super.dismiss();
    }

    /**
     * 设置 dialog大小和位置
     */
    protected void adjustWindow(Dialog dlg) {
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Wrap-content width with full height; together with the 100 dp top padding on the decor
        // view and CENTER gravity, the content sits horizontally centered below an empty band at
        // the top.
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        View decor = window.getDecorView();
        decor.setPadding(0, DisplayUtils.dpToPx(context, 100.0F), 0, 0);
        window.setAttributes(wlp);
        window.setGravity(Gravity.CENTER);
    }

    public void displayLoading(String loadingStr) {
        logging.Logger.i("loadingStr = " + loadingStr);

        PopupWindow popup;
        // The first call inflates the popup with the given text; later calls only replace the text
        // on the kept popup.
        if (loadingPopup == null) {

            @SuppressLint("InflateParams") View contentView = View.inflate(getContext(), R.layout.pop_loading, null);

            TextView loadTv = contentView.findViewById(R.id.load_str);
            loadTv.setText(loadingStr);

            popup = new CustomPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            loadingPopup = popup;
        } else {
            popup = loadingPopup;
            TextView loadingStrTv = popup.getContentView().findViewById(R.id.load_str);
            loadingStrTv.setText(loadingStr);
        }
        // A fresh empty background is set before each show, and the match-parent popup is placed
        // at the top of this dialog's decor view, covering the screen.
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.showAtLocation(this.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void showLoading(String loadingStr) {
        displayLoading(loadingStr);
    }

    public void showMessage(@StringRes int messageTag) {
        // Uses the short toast duration; the string resource is shown through the application
        // object.
        showMessageWithDuration(messageTag, Toast.LENGTH_SHORT);
    }

    public void showMessageWithDuration(@StringRes int messageTag, int duration) {
        ManagerApp.getInstance().showToast(messageTag, duration);
    }

    public void showMessageText(String message) {
        showMessageTextWithDuration(message, Toast.LENGTH_SHORT);
    }

    public void showMessageTextWithDuration(String message, int duration) {
        ManagerApp.getInstance().showTextToast(message, duration);
    }

    public interface DialogCallback {
        void onResult(Intent intent);

        void onCancel();
    }


}
