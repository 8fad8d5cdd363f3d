/*
 * Binds the container, the name and weight-scope labels and the two icons of one
 * adapter_ai_recognize_dish row. bind casts the row's root to LinearLayout, and the constructor
 * fills each field through find, which throws NullPointerException with the resource name when an
 * id is absent. The inflate overloads only produce the root and call bind.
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

/** Views of one recognised dish row (adapter_ai_recognize_dish). */
public final class AdapterAiRecognizeDishBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout dishLl;

    @NonNull
    public final TextView nameTv;

    @NonNull
    public final TextView weightScopeTv;

    @NonNull
    public final ImageView replaceIv;

    @NonNull
    public final ImageView unStandardIv;

    /**
     * Five lookups run in field order; dish_ll is checked first, so it is the one reported if it
     * and any later view are missing.
     */
    private AdapterAiRecognizeDishBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        dishLl = find(rootView, R.id.dish_ll);
        nameTv = find(rootView, R.id.name_tv);
        weightScopeTv = find(rootView, R.id.weight_scope_tv);
        replaceIv = find(rootView, R.id.replace_iv);
        unStandardIv = find(rootView, R.id.un_standard_iv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterAiRecognizeDishBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing the containing list as parent with false gives the row layout params for that parent
     * without attaching it. true with a null parent throws NullPointerException at addView.
     */
    @NonNull
    public static AdapterAiRecognizeDishBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.adapter_ai_recognize_dish, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws when the layout lacks one of the views. */
    @NonNull
    public static AdapterAiRecognizeDishBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException when the row's root is not a LinearLayout.
        return new AdapterAiRecognizeDishBinding((LinearLayout) rootView);
    }

    /**
     * The view type is inferred from the field being assigned; erasure defers any type mismatch to
     * that assignment.
     */
    private static <V extends View> V find(View rootView, int id) {
        V view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
