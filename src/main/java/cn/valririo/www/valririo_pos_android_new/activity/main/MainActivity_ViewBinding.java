/*
 * Binds MainActivity's view fields in the ButterKnife manner. The constructor finds five views by
 * id under the given root view and assigns them to the activity, keeping the activity as the
 * binding target. unbind nulls the same five fields and drops the target, so it may run only once
 * for each binding.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

import com.android.volley.toolbox.NetworkImageView;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        target = mainActivity;
        // findRequiredViewAsType throws when the id is not found or the view is not of the given
        // class; the quoted field name appears in that error.
        mainActivity.contentLayout = Utils.findRequiredViewAsType(view, R.id.content_ll, "field 'contentLayout'", FrameLayout.class);
        mainActivity.bgIv = Utils.findRequiredViewAsType(view, R.id.bg_iv, "field 'bgIv'", NetworkImageView.class);
        mainActivity.percentTv = Utils.findRequiredViewAsType(view, R.id.percent_tv, "field 'percentTv'", TextView.class);
        mainActivity.llProgress = Utils.findRequiredViewAsType(view, R.id.ll_progress, "field 'llProgress'", LinearLayout.class);
        // This id comes from the androidx.constraintlayout R class, not from the app's own R like
        // the other four.
        mainActivity.percent = Utils.findRequiredViewAsType(view, androidx.constraintlayout.widget.R.id.percent, "field 'percent'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity mainActivity = target;
        // A second unbind finds target already null and throws.
        if (mainActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes any later unbind fail fast instead of clearing
        // the fields again.
        target = null;
        mainActivity.contentLayout = null;
        mainActivity.bgIv = null;
        mainActivity.percentTv = null;
        mainActivity.llProgress = null;
        mainActivity.percent = null;
    }
}
