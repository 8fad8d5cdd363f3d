/*
 * Binds ten TextViews and one ImageButton of the KDS host setup layout and fails fast if any is
 * absent. inflate inflates without a parent and delegates to bind. bind casts the root and calls
 * the constructor, which resolves each view through find; find throws on the first id it cannot
 * locate. find is package-private so that DialogKdsHostIpInputBinding can reuse it.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/**
 * Holds the views of the activity_select_kds_host_setup layout (the KDS host setup screen).
 */
public final class ActivitySelectKdsHostSetupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvPillText, tvDateTime, tvCashier, tvLocalIp, tvHostIp, tvHostStatus,
            tvDiscoverResult, tvDiscoverTip, tvInputHostIp, tvStartAsHost;
    @NonNull
    public final ImageButton ibNext;

    /**
     * Views are resolved in declaration order, so when several are missing the exception names the
     * earliest. For example, if both tv_host_ip and tv_cashier are absent, tv_cashier is reported
     * and tv_host_ip is never looked up.
     */
    private ActivitySelectKdsHostSetupBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        tvPillText = find(rootView, R.id.tv_pill_text);
        tvDateTime = find(rootView, R.id.tv_date_time);
        tvCashier = find(rootView, R.id.tv_cashier);
        tvLocalIp = find(rootView, R.id.tv_local_ip);
        tvHostIp = find(rootView, R.id.tv_host_ip);
        tvHostStatus = find(rootView, R.id.tv_host_status);
        tvDiscoverResult = find(rootView, R.id.tv_discover_result);
        tvDiscoverTip = find(rootView, R.id.tv_discover_tip);
        tvInputHostIp = find(rootView, R.id.tv_input_host_ip);
        tvStartAsHost = find(rootView, R.id.tv_start_as_host);
        ibNext = find(rootView, R.id.ib_next);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySelectKdsHostSetupBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_select_kds_host_setup, null, false));
    }

    @NonNull
    public static ActivitySelectKdsHostSetupBinding bind(@NonNull View rootView) {
        return new ActivitySelectKdsHostSetupBinding((LinearLayout) rootView);
    }

    /**
     * The type parameter is erased, so find itself never checks the view's class; a mismatch shows
     * up as ClassCastException at the field assignment in the caller. findViewById also matches
     * rootView itself if it carries the id.
     */
    static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
