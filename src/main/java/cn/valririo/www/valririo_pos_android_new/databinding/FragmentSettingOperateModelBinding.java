/*
 * Binds the thirty-eight views of the fragment_setting_operate_model page: twenty-five
 * LinearLayouts, seven CheckBoxes, one EditText and five TextViews. The inflate overloads obtain
 * the root and call bind, which casts it to LinearLayout and runs the constructor. The constructor
 * resolves every field through find in declaration order and stops with a NullPointerException at
 * the first id the layout lacks. All fields are final, so the references stay fixed once bound.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/** Views of the operate-model settings page (fragment_setting_operate_model). */
public final class FragmentSettingOperateModelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each LinearLayout field is resolved with find like the others; a layout that declares one of
     * these ids as a view that is not a LinearLayout fails with ClassCastException in the
     * constructor.
     */
    @NonNull
    public final LinearLayout operateModelLl;

    @NonNull
    public final LinearLayout orderShowTypeLl;

    @NonNull
    public final LinearLayout dishShowTypeLl;

    @NonNull
    public final LinearLayout dishFinishTypeLl;

    @NonNull
    public final LinearLayout productMergeInOrderLl;

    @NonNull
    public final LinearLayout llSettingWholeOrderOperateModel;

    @NonNull
    public final LinearLayout llSettingProductOperateModel;

    @NonNull
    public final LinearLayout llSettingOrderHost;

    @NonNull
    public final LinearLayout llSettingOneCol;

    @NonNull
    public final LinearLayout llSettingTwoCol;

    @NonNull
    public final LinearLayout llSettingThreeCol;

    @NonNull
    public final LinearLayout llDishFinishTypeOrder;

    @NonNull
    public final LinearLayout llDishFinishTypeDish;

    @NonNull
    public final LinearLayout llDishFinishTypeNone;

    @NonNull
    public final LinearLayout llOrderListRhsOrder;

    @NonNull
    public final LinearLayout llOrderListRhsDish;

    @NonNull
    public final LinearLayout llOrderListRhsSetting;

    @NonNull
    public final LinearLayout llSettingOrderFinishType;

    @NonNull
    public final LinearLayout llSettingDishModel;

    @NonNull
    public final LinearLayout llSettingOrderMustScan;

    @NonNull
    public final LinearLayout llSettingProductScanConfirm;

    @NonNull
    public final LinearLayout llOrderOptionTwo;

    @NonNull
    public final LinearLayout llSettingSmartTv;

    @NonNull
    public final LinearLayout llSettingOperateModelManagement;

    @NonNull
    public final LinearLayout llSettingProcessOperateModel;

    /**
     * The seven CheckBox fields expose only the views; this class neither reads nor sets their
     * checked state.
     */
    @NonNull
    public final CheckBox cbSettingOrderMerge;

    @NonNull
    public final CheckBox cbSettingProductMerge;

    @NonNull
    public final CheckBox cbSettingOrderMustScan;

    @NonNull
    public final CheckBox cbSettingProductScanConfirm;

    @NonNull
    public final CheckBox cbSettingShowPartFinish;

    @NonNull
    public final CheckBox cbSettingCompleteProcessCountdown;

    @NonNull
    public final CheckBox cbSettingWaitTimeCalculateByTime;

    /**
     * Only the EditText reference is kept; this class never reads or writes its text.
     */
    @NonNull
    public final EditText etSmartTvIp;

    /**
     * These four fields and btnTestTvLink are typed TextView, so only TextView members are
     * available through them without a further cast.
     */
    @NonNull
    public final TextView brightTvCallSwitch;

    @NonNull
    public final TextView brightTvFilterTakeOutSwitch;

    @NonNull
    public final TextView wxNotificationSwitch;

    @NonNull
    public final TextView takeOutDinnerSwitch;

    @NonNull
    public final TextView btnTestTvLink;

    /**
     * Thirty-eight lookups run in field order. If one fails, the constructor throws before any
     * later view is looked up, so no partly built binding is returned.
     */
    private FragmentSettingOperateModelBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // operate_model_ll is checked first, so it is the view reported whenever it is missing,
        // whatever else is absent.
        operateModelLl = find(rootView, R.id.operate_model_ll);
        orderShowTypeLl = find(rootView, R.id.order_show_type_ll);
        dishShowTypeLl = find(rootView, R.id.dish_show_type_ll);
        dishFinishTypeLl = find(rootView, R.id.dish_finish_type_ll);
        productMergeInOrderLl = find(rootView, R.id.product_merge_in_order_ll);
        llSettingWholeOrderOperateModel = find(rootView, R.id.ll_setting_whole_order_operate_model);
        llSettingProductOperateModel = find(rootView, R.id.ll_setting_product_operate_model);
        llSettingOrderHost = find(rootView, R.id.ll_setting_order_host);
        llSettingOneCol = find(rootView, R.id.ll_setting_one_col);
        llSettingTwoCol = find(rootView, R.id.ll_setting_two_col);
        llSettingThreeCol = find(rootView, R.id.ll_setting_three_col);
        llDishFinishTypeOrder = find(rootView, R.id.ll_dish_finish_type_order);
        llDishFinishTypeDish = find(rootView, R.id.ll_dish_finish_type_dish);
        llDishFinishTypeNone = find(rootView, R.id.ll_dish_finish_type_none);
        llOrderListRhsOrder = find(rootView, R.id.ll_order_list_rhs_order);
        llOrderListRhsDish = find(rootView, R.id.ll_order_list_rhs_dish);
        llOrderListRhsSetting = find(rootView, R.id.ll_order_list_rhs_setting);
        llSettingOrderFinishType = find(rootView, R.id.ll_setting_order_finish_type);
        llSettingDishModel = find(rootView, R.id.ll_setting_dish_model);
        llSettingOrderMustScan = find(rootView, R.id.ll_setting_order_must_scan);
        llSettingProductScanConfirm = find(rootView, R.id.ll_setting_product_scan_confirm);
        llOrderOptionTwo = find(rootView, R.id.ll_order_option_two);
        llSettingSmartTv = find(rootView, R.id.ll_setting_smart_tv);
        llSettingOperateModelManagement = find(rootView, R.id.ll_setting_operate_model_management);
        llSettingProcessOperateModel = find(rootView, R.id.ll_setting_process_operate_model);
        // From here on the targets are CheckBoxes. Because find's type parameter is erased, a
        // layout that declares cb_setting_order_merge as a plain TextView passes find and then
        // fails with ClassCastException on this assignment.
        cbSettingOrderMerge = find(rootView, R.id.cb_setting_order_merge);
        cbSettingProductMerge = find(rootView, R.id.cb_setting_product_merge);
        cbSettingOrderMustScan = find(rootView, R.id.cb_setting_order_must_scan);
        cbSettingProductScanConfirm = find(rootView, R.id.cb_setting_product_scan_confirm);
        cbSettingShowPartFinish = find(rootView, R.id.cb_setting_show_part_finish);
        cbSettingCompleteProcessCountdown = find(rootView, R.id.cb_setting_complete_process_countdown);
        cbSettingWaitTimeCalculateByTime = find(rootView, R.id.cb_setting_wait_time_calculate_by_time);
        // et_smart_tv_ip must be an EditText or a subclass of it for this assignment to succeed.
        etSmartTvIp = find(rootView, R.id.et_smart_tv_ip);
        brightTvCallSwitch = find(rootView, R.id.bright_tv_call_switch);
        brightTvFilterTakeOutSwitch = find(rootView, R.id.bright_tv_filter_take_out_switch);
        wxNotificationSwitch = find(rootView, R.id.wx_notification_switch);
        takeOutDinnerSwitch = find(rootView, R.id.take_out_dinner_switch);
        // btn_test_tv_link is looked up last, so it is reported only when every earlier view was
        // found.
        btnTestTvLink = find(rootView, R.id.btn_test_tv_link);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingOperateModelBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingOperateModelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // A parent, when given, supplies layout params for the root. Attaching is done separately
        // below, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_setting_operate_model, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws when the layout lacks one of the views. */
    @NonNull
    public static FragmentSettingOperateModelBinding bind(@NonNull View rootView) {
        // Casting first means a root that is not a LinearLayout fails with ClassCastException
        // before any of the thirty-eight lookups.
        return new FragmentSettingOperateModelBinding((LinearLayout) rootView);
    }

    /**
     * findViewById walks rootView's subtree, rootView included. The helper turns a null result
     * into a NullPointerException that carries the resource name, so it never returns null.
     */
    private static <V extends View> V find(View rootView, int id) {
        V view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
