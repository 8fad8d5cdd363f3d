/*
 * Binds the status icon, the message and help labels and the confirm button of the
 * dialog_make_dev_link_tip layout. bind casts the root to LinearLayout, and the constructor
 * resolves the four views through find, which throws NullPointerException naming the first missing
 * id. Both inflate overloads simply obtain the root and defer to bind.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/** Views of the device-link result dialog (dialog_make_dev_link_tip). */
public final class DialogMakeDevLinkTipBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView statusIv;

    @NonNull
    public final TextView messageTv;

    @NonNull
    public final TextView helpTv;

    @NonNull
    public final TextView confirmBtn;

    /**
     * Views are checked in the order status_iv, message_tv, help_tv, confirm_btn; a failure stops
     * the remaining lookups.
     */
    private DialogMakeDevLinkTipBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        statusIv = find(rootView, R.id.status_iv);
        messageTv = find(rootView, R.id.message_tv);
        helpTv = find(rootView, R.id.help_tv);
        confirmBtn = find(rootView, R.id.confirm_btn);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogMakeDevLinkTipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogMakeDevLinkTipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent false the parent only shapes the root's layout params; with true the
        // parent must be non-null for addView.
        View root = inflater.inflate(R.layout.dialog_make_dev_link_tip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws when the layout lacks one of the views. */
    @NonNull
    public static DialogMakeDevLinkTipBinding bind(@NonNull View rootView) {
        // Throws ClassCastException if the layout's root is not a LinearLayout.
        return new DialogMakeDevLinkTipBinding((LinearLayout) rootView);
    }

    /**
     * Because of type erasure, a wrong view class is caught at the field assignment, not here.
     */
    private static <V extends View> V find(View rootView, int id) {
        V view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
