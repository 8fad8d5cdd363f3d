/*
 * Binds the host IP field and the cancel and confirm buttons of the dialog_kds_host_ip_input
 * layout. inflate inflates with no parent and calls bind, which casts the root to LinearLayout.
 * The constructor resolves each view with ActivitySelectKdsHostSetupBinding.find, so a missing
 * view throws the same NullPointerException that class uses.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/**
 * Holds the views of the dialog_kds_host_ip_input layout (the host IP dialog); the callers read each
 * view under two or three names, all the same view.
 */
public final class DialogKdsHostIpInputBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final EditText etHostIp, hostIpEdit, ipEt;
    @NonNull
    public final TextView tvCancel, cancelButton, tvConfirm, confirmButton;

    private DialogKdsHostIpInputBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // The chained assignment runs find once and stores the one EditText in all three fields;
        // the next two lines do the same for two fields each.
        etHostIp = hostIpEdit = ipEt = ActivitySelectKdsHostSetupBinding.find(rootView, R.id.et_host_ip);
        tvCancel = cancelButton = ActivitySelectKdsHostSetupBinding.find(rootView, R.id.tv_cancel);
        tvConfirm = confirmButton = ActivitySelectKdsHostSetupBinding.find(rootView, R.id.tv_confirm);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogKdsHostIpInputBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is returned detached.
        return bind(inflater.inflate(R.layout.dialog_kds_host_ip_input, null, false));
    }

    @NonNull
    public static DialogKdsHostIpInputBinding bind(@NonNull View rootView) {
        return new DialogKdsHostIpInputBinding((LinearLayout) rootView);
    }
}
