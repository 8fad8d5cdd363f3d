/*
 * Base fragment that gives subclasses a rootView field, a tag, toast helpers and loading helpers
 * that forward to the host activity. Toasts are skipped while the fragment has no context. The
 * loading calls do nothing unless the host is a BaseActivity. mainThreadExecutor posts each
 * runnable to the main looper, so the work runs on the UI thread in a later message.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import java.util.concurrent.Executor;

/**
 * Base of the app's fragments: the root view, a log tag, toasts and a main-thread executor.
 */
public class BaseFragment extends Fragment {
    /**
     * Subclasses set this in onCreateView; it is null before that.
     */
    public View rootView;
    /**
     * Taken from the runtime class, so the subclass AI gets "AI".
     */
    public String tag = getClass().getSimpleName();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each execute(r) becomes mainHandler.post(r); the boolean that post returns is dropped.
     */
    public final Executor mainThreadExecutor = mainHandler::post;

    public void showToast(@StringRes int resId) {
        // Fragment.getString needs an attached fragment, so the context check comes first.
        if (getContext() != null) {
            showToast(getString(resId));
        }
    }

    public void showToast(String text) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Loading dialog of the host activity. */
    public void showLoading(@StringRes int resId) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingRes(resId);
        }
    }

    public void showLoadingText(String text) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(text);
        }
    }

    public void dismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    /**
     * Same as showToast(String), but shown for the long duration.
     */
    public void showWarningToast(String text) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
        }
    }
}
