/*
 * Binds the cancel and clear buttons of the dialog_control_ok_fun_list layout. The inflate
 * overloads produce the root and call bind, and bind casts it to LinearLayout. The constructor
 * then resolves both buttons through find, failing with a NullPointerException that names the
 * first missing one.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/** Views of the clear-local-orders dialog (dialog_control_ok_fun_list). */
public final class DialogControlOkFunListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView cancelBtn;

    @NonNull
    public final TextView clearBtn;

    /**
     * cancel_btn is checked before clear_btn, so if both are absent only cancel_btn appears in the
     * message.
     */
    private DialogControlOkFunListBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        cancelBtn = find(rootView, R.id.cancel_btn);
        clearBtn = find(rootView, R.id.clear_btn);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogControlOkFunListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogControlOkFunListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if any, supplies layout params; attaching is done by hand below and needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.dialog_control_ok_fun_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws when the layout lacks one of the views. */
    @NonNull
    public static DialogControlOkFunListBinding bind(@NonNull View rootView) {
        return new DialogControlOkFunListBinding((LinearLayout) rootView);
    }

    /**
     * Returns the match from rootView's subtree, rootView included, or throws; it never returns
     * null.
     */
    private static <V extends View> V find(View rootView, int id) {
        V view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
