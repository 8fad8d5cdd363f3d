/*
 * Gives direct fields for the root LinearLayout and the two checkboxes of the other-settings
 * layout, so callers skip repeated lookups. Both inflate overloads inflate the layout unattached,
 * optionally add it to the parent, then go through bind. bind casts the root, and the constructor
 * looks up each checkbox through find.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/** Views of the other-settings page (fragment_setting_other). */
public final class FragmentSettingOtherBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox showOrderTimeCb;

    @NonNull
    public final CheckBox showDishSubtotalCb;

    private FragmentSettingOtherBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        showOrderTimeCb = find(rootView, R.id.show_order_time_cb);
        showDishSubtotalCb = find(rootView, R.id.show_dish_subtotal_cb);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingOtherBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingOtherBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached and added by hand, so bind always gets the layout's
        // own root; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_setting_other, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws when the layout lacks one of the views. */
    @NonNull
    public static FragmentSettingOtherBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException when the root view is not a LinearLayout.
        return new FragmentSettingOtherBinding((LinearLayout) rootView);
    }

    private static <V extends View> V find(View rootView, int id) {
        V view = rootView.findViewById(id);
        if (view == null) {
            // The message gives the resource name of the id, so a layout without either checkbox
            // fails here at bind time, not later on first use.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
