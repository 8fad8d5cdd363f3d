/*
 * Binds the title bar and six report-entry TextViews of the activity_report layout. inflate builds
 * the view tree, attaches it to a parent if asked, and passes the LinearLayout root to the private
 * constructor. The constructor fills each public field with findViewById, and getRoot hands back
 * that same root, typed as LinearLayout.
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
import cn.valririo.www.valririo_pos_android_new.view.ValririoTitleBar;

/** Views of the activity_report layout: the title bar and one row per report. */
public final class ActivityReportBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ValririoTitleBar titleBar;
    @NonNull
    public final TextView realTimeBusinessSummary;
    @NonNull
    public final TextView businessPeriodSaleStatistics;
    @NonNull
    public final TextView productSale;
    @NonNull
    public final TextView promotionGroupStatistics;
    @NonNull
    public final TextView estimateProductStockLog;
    @NonNull
    public final TextView privilegeCardUsageLog;

    /**
     * Lookups use findViewById on the root, which searches its whole subtree with the root
     * included; a missing id yields null with no check afterwards.
     */
    private ActivityReportBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        titleBar = rootView.findViewById(R.id.title_bar);
        realTimeBusinessSummary = rootView.findViewById(R.id.real_time_business_summary);
        businessPeriodSaleStatistics = rootView.findViewById(R.id.business_period_sale_statistics);
        productSale = rootView.findViewById(R.id.product_sale);
        promotionGroupStatistics = rootView.findViewById(R.id.promotion_group_statistics);
        estimateProductStockLog = rootView.findViewById(R.id.estimate_product_stock_log);
        privilegeCardUsageLog = rootView.findViewById(R.id.privilege_card_usage_log);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false still lets the inflater create layout params for the root that
        // suit parent's type. Attaching is done by hand below, so attachToParent true needs a
        // non-null parent, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_report, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast throws ClassCastException if the layout's root element is not a LinearLayout.
        return new ActivityReportBinding((LinearLayout) root);
    }
}
