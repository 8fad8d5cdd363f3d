/*
 * Handler base that holds its UI owners through weak references and sends each message to
 * dispatchMessage with either its own what or -11111. The main activity is checked first, then a
 * plain activity, then a fragment; if any is still alive and not finishing or being removed, the
 * real what is passed on.
 */
package app.kds2;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity;

import java.lang.ref.WeakReference;

/**
 * 以弱引用持有 activity/fragment，均已失效时以 what = -11111 分发消息
 */
public abstract class WeakUiHandler extends Handler {
    protected WeakReference<Fragment> fragmentRef;
    protected WeakReference<Activity> activityRef;
    protected WeakReference<BaseMainActivity> mainActivityRef;

    /**
     * Only the main activity reference is set here; activityRef and fragmentRef stay null unless a
     * subclass assigns them.
     */
    public WeakUiHandler(BaseMainActivity activity) {
        mainActivityRef = new WeakReference<>(activity);
    }

    public abstract void dispatchMessage(Message msg, int what);

    @Override
    public void handleMessage(Message msg) {
        if (mainActivityRef != null && mainActivityRef.get() != null && !mainActivityRef.get().isFinishing()) {
            dispatchMessage(msg, msg.what);
        } else if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            dispatchMessage(msg, msg.what);
        } else if (fragmentRef != null && fragmentRef.get() != null && !fragmentRef.get().isRemoving()) {
            dispatchMessage(msg, msg.what);
        } else {
            // The message is still delivered when no owner is usable, so subclasses have to
            // recognise -11111 and avoid UI work for it.
            dispatchMessage(msg, -11111);
        }
    }
}
