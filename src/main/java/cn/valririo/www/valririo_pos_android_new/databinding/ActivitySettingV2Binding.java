/*
 * Binds the back button, five menu entries, the menu container and the page container of the
 * activity_setting_v2 layout. Both inflate overloads route through bind, which casts the root to
 * LinearLayout and constructs the binding. The constructor resolves all eight views via find,
 * which stops with a NullPointerException at the first missing id. The fields are final, so each
 * reference stays fixed for the binding's life.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/** Views of the settings screen (activity_setting_v2): the menu and the page area. */
public final class ActivitySettingV2Binding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView backBtn;

    @NonNull
    public final TextView generalSettingsTv;

    @NonNull
    public final TextView operateModelSettingsTv;

    @NonNull
    public final TextView machineTypeSettingsTv;

    @NonNull
    public final TextView otherSettingsTv;

    @NonNull
    public final TextView aiSettingsTv;

    @NonNull
    public final LinearLayout menuLl;

    /**
     * The layout must declare content_ll as a FrameLayout or a subclass of it; otherwise the
     * assignment in the constructor throws ClassCastException.
     */
    @NonNull
    public final FrameLayout contentLl;

    /**
     * Lookups run in field order, and the first absent id aborts all the later ones.
     */
    private ActivitySettingV2Binding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        backBtn = find(rootView, R.id.back_btn);
        generalSettingsTv = find(rootView, R.id.general_settings_tv);
        operateModelSettingsTv = find(rootView, R.id.operate_model_settings_tv);
        machineTypeSettingsTv = find(rootView, R.id.machine_type_settings_tv);
        otherSettingsTv = find(rootView, R.id.other_settings_tv);
        aiSettingsTv = find(rootView, R.id.ai_settings_tv);
        menuLl = find(rootView, R.id.menu_ll);
        contentLl = find(rootView, R.id.content_ll);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingV2Binding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Layout params come from parent when one is given; attachToParent true with a null parent
        // throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_setting_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws when the layout lacks one of the views. */
    @NonNull
    public static ActivitySettingV2Binding bind(@NonNull View rootView) {
        return new ActivitySettingV2Binding((LinearLayout) rootView);
    }

    /**
     * findViewById also returns rootView itself when its own id matches, unlike
     * ViewBindings.findChildViewById, which other bindings here use.
     */
    private static <V extends View> V find(View rootView, int id) {
        V view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
