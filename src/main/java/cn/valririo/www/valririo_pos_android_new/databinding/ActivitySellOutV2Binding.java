/*
 * Binds the back button and the two RecyclerViews of the activity_sell_out_v2 layout. Both inflate
 * overloads end in bind, which casts the root to LinearLayout and calls the constructor. There the
 * private find helper resolves each view and throws NullPointerException with the resource name at
 * the first one missing.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/** Views of the sell-out screen (activity_sell_out_v2): categories and products. */
public final class ActivitySellOutV2Binding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView backBtn;

    @NonNull
    public final RecyclerView categoryRv;

    @NonNull
    public final RecyclerView productRv;

    private ActivitySellOutV2Binding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // Order matters only for the error message: back_btn is checked first, so if both it and
        // product_rv are absent, back_btn is the one named.
        backBtn = find(rootView, R.id.back_btn);
        categoryRv = find(rootView, R.id.category_rv);
        productRv = find(rootView, R.id.product_rv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySellOutV2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySellOutV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with false so the root's layout params suit the parent's type, and
        // attaching happens below; attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_sell_out_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws when the layout lacks one of the views. */
    @NonNull
    public static ActivitySellOutV2Binding bind(@NonNull View rootView) {
        // A root that is not a LinearLayout fails here with ClassCastException before any view is
        // looked up.
        return new ActivitySellOutV2Binding((LinearLayout) rootView);
    }

    /**
     * Performs the same check as ActivitySelectKdsHostSetupBinding.find but is private to this
     * class; it never returns null.
     */
    private static <V extends View> V find(View rootView, int id) {
        V view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
