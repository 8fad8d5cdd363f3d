/*
 * Wraps one inflated settings screen layout and gives typed, non-null access to its 67 identified
 * child views plus the LinearLayout at its root. Control enters through inflate, which builds the
 * view tree from R.layout.fragment_setting_general_v2 and passes it to bind, or through bind
 * directly when a caller already has the tree. bind resolves every required id in a fixed order
 * and builds the object only if all 67 are present; otherwise it throws and no binding exists.
 * After construction the object holds no state beyond these final view references, so all reads
 * and writes of the settings go through the views themselves.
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
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/**
 * Every field is final and set once by the private constructor, so the only ways to get an
 * instance are inflate and bind. Adding a view to this binding means adding a field, a constructor
 * parameter, an assignment, a lookup in bind and an argument in the constructor call, all of which
 * must stay in step.
 */
public final class FragmentSettingGeneralV2Binding implements ViewBinding {
    /**
     * Holds the same object bind received as rootView, cast to LinearLayout; it is private and
     * exposed only through getRoot.
     */
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * The five ai-prefixed views below are found by id anywhere under the root, not by position,
     * so their order in this class says nothing about their order on screen.
     */
    @NonNull
    public final TextView aiProduceAtOnceTv;

    @NonNull
    public final TextView aiProduceManualSwitchTv;

    @NonNull
    public final CheckBox aiProducePreAutoCompleteCb;

    @NonNull
    public final TextView aiProducePreTv;

    @NonNull
    public final LinearLayout aiProduceTypeLl;

    /**
     * Like every CheckBox here, this field gives the widget only; its checked state lives in the
     * view and is whatever the layout or the calling code last set.
     */
    @NonNull
    public final CheckBox autoLoginJobNumberCb;

    /**
     * These two TextViews are resolved as separate required ids, so the layout must contain both
     * even if only one is shown at a time.
     */
    @NonNull
    public final TextView byDatetimeTv;

    @NonNull
    public final TextView byJiaoQiDatetimeTv;

    /**
     * Declared as TextView, so callers get TextView methods without a cast; if the layout declares
     * a subclass under this id, the subclass is what is stored.
     */
    @NonNull
    public final TextView clearLocalOrderTv;

    @NonNull
    public final CheckBox clearSearchAfterPickDishCb;

    /**
     * An EditText: the binding applies no format check, so any text the user types, including an
     * empty string, reaches whoever reads it.
     */
    @NonNull
    public final EditText controlDevIp;

    /**
     * Container views such as this one are bound only as LinearLayout; the children inside them
     * that have their own ids are bound separately as fields of this class.
     */
    @NonNull
    public final LinearLayout controlDevIpLl;

    @NonNull
    public final TextView controlDevTestTv;

    /**
     * One of four similarly named TextViews for dish processes; each has its own id and each is
     * checked on its own in bind.
     */
    @NonNull
    public final TextView controlDishProcessTv;

    /**
     * Bound as LinearLayout, so the layout element with this id must be a LinearLayout or a
     * subclass; any other type still compiles here but fails at runtime when the binding is used
     * as this type.
     */
    @NonNull
    public final LinearLayout currentProcessSettingLl;

    @NonNull
    public final CheckBox dengJiaoOperateLimitCb;

    @NonNull
    public final CheckBox isManualTransferDishStudyCb;

    @NonNull
    public final CheckBox isScaleCanLockCb;

    @NonNull
    public final CheckBox isStartInBootCb;

    /**
     * First of the kdsVoiceReminder views; the rest of that group are separate fields, and the
     * binding creates no link between this CheckBox and the others.
     */
    @NonNull
    public final CheckBox kdsVoiceReminderCb;

    @NonNull
    public final CheckBox kdsVoiceReminderChangeTableCb;

    @NonNull
    public final CheckBox kdsVoiceReminderNewOrderCb;

    /**
     * Holds its option CheckBoxes in the layout, but the binding keeps direct references to those
     * CheckBoxes, so code can reach them without going through this container.
     */
    @NonNull
    public final LinearLayout kdsVoiceReminderOptionsLl;

    @NonNull
    public final TextView kdsVoiceReminderPreviewTv;

    @NonNull
    public final CheckBox kdsVoiceReminderQuickCb;

    @NonNull
    public final CheckBox kdsVoiceReminderRefundCb;

    @NonNull
    public final LinearLayout kdsVoiceReminderRootLl;

    @NonNull
    public final CheckBox kdsVoiceReminderTransferCb;

    @NonNull
    public final CheckBox kdsVoiceReminderWakeUpCb;

    /**
     * Three label-type CheckBoxes, each looked up under its own id; nothing here makes them
     * mutually exclusive.
     */
    @NonNull
    public final CheckBox labelTypePosDeliveryCb;

    @NonNull
    public final CheckBox labelTypePosDineInCb;

    @NonNull
    public final CheckBox labelTypeThirdPartyTakeoutCb;

    /**
     * Both login-related TextViews are plain references; any click handling is attached by the
     * caller after binding.
     */
    @NonNull
    public final TextView loginAccountInfoTv;

    @NonNull
    public final TextView loginOutTv;

    /**
     * Second IP EditText, parallel to controlDevIp; the two are independent views with independent
     * text.
     */
    @NonNull
    public final EditText makeDevIp;

    @NonNull
    public final LinearLayout makeDevIpLl;

    @NonNull
    public final CheckBox makeDevRejectTakeOutCb;

    @NonNull
    public final LinearLayout makeDevRejectTakeOutLl;

    @NonNull
    public final TextView makeDevTestTv;

    @NonNull
    public final TextView makeDishProcessTv;

    /**
     * The three order-save TextViews are separate required views, so a layout that drops one of
     * them makes bind throw.
     */
    @NonNull
    public final TextView orderSaveFiveDayTv;

    @NonNull
    public final TextView orderSaveThreeDayTv;

    @NonNull
    public final TextView orderSaveTodayTv;

    @NonNull
    public final TextView pickDishProcessTv;

    /**
     * The label and receipt IP fields are both EditText and both required, even though only the
     * label one has a matching setting container field.
     */
    @NonNull
    public final EditText printLabelIp;

    @NonNull
    public final LinearLayout printLabelSettingLl;

    @NonNull
    public final CheckBox printLabelSwitchCb;

    @NonNull
    public final TextView printLabelTestTv;

    /**
     * Raw user text, with no trimming or parsing in this class.
     */
    @NonNull
    public final EditText printReceiptIp;

    @NonNull
    public final CheckBox printTextPlusCb;

    @NonNull
    public final LinearLayout processStartTimeTypeLl;

    @NonNull
    public final TextView receiptTestTv;

    @NonNull
    public final CheckBox takeOutDishPrintCb;

    @NonNull
    public final CheckBox timeOutAlarmCb;

    /**
     * Text field for the single timeout value; this class does not turn its text into a number, so
     * empty or non-numeric input is left to the reader.
     */
    @NonNull
    public final EditText timeOutEt;

    /**
     * Level 1 and level 2 each come as a CheckBox, a plain View and an EditText, bound as six
     * independent fields.
     */
    @NonNull
    public final CheckBox timeoutLevel1Cb;

    /**
     * Typed only as View, so callers can use View methods such as setting a background directly,
     * but need a cast for anything more specific.
     */
    @NonNull
    public final View timeoutLevel1ColorView;

    @NonNull
    public final EditText timeoutLevel1TimeEt;

    @NonNull
    public final CheckBox timeoutLevel2Cb;

    @NonNull
    public final View timeoutLevel2ColorView;

    @NonNull
    public final EditText timeoutLevel2TimeEt;

    @NonNull
    public final LinearLayout timeoutSettingLl;

    /**
     * A second timeout container distinct from timeoutSettingLl; both are required, so the layout
     * must contain both ids.
     */
    @NonNull
    public final LinearLayout timeoutSettingOldLl;

    @NonNull
    public final TextView transferDishProcessTv;

    @NonNull
    public final LinearLayout unCompleteOrderStayTimeLl;

    @NonNull
    public final TextView uploadLogTv;

    /**
     * Last field in the alphabetical order that the constructor parameters and the lookups in bind
     * also follow.
     */
    @NonNull
    public final TextView zoomValueTv;

    /** Views of the layout that the fragment reads beyond the ones above; looked up in the constructor. */
    @NonNull
    public final TextView serverSettingBtn;

    @NonNull
    public final CheckBox manualEntryCb;

    @NonNull
    public final CheckBox serialPortLockCb;

    @NonNull
    public final LinearLayout processType2Layout;

    @NonNull
    public final LinearLayout extraOptionsLayout;

    @NonNull
    public final LinearLayout debugModeLayout;

    @NonNull
    public final LinearLayout cacheClearLayout;

    /**
     * Private so that instances come only from bind, which guarantees each argument was found in
     * the tree; the parameter order must match both the field list and the argument list at the
     * end of bind, since same-typed neighbours could be swapped without a compile error.
     */
    private FragmentSettingGeneralV2Binding(@NonNull LinearLayout rootLayout,
            @NonNull TextView aiProduceAtOnceTv, @NonNull TextView aiProduceManualSwitchTv,
            @NonNull CheckBox aiProducePreAutoCompleteCb, @NonNull TextView aiProducePreTv,
            @NonNull LinearLayout aiProduceTypeLl, @NonNull CheckBox autoLoginJobNumberCb,
            @NonNull TextView byDatetimeTv, @NonNull TextView byJiaoQiDatetimeTv,
            @NonNull TextView clearLocalOrderTv, @NonNull CheckBox clearSearchAfterPickDishCb,
            @NonNull EditText controlDevIp, @NonNull LinearLayout controlDevIpLl,
            @NonNull TextView controlDevTestTv, @NonNull TextView controlDishProcessTv,
            @NonNull LinearLayout currentProcessSettingLl, @NonNull CheckBox dengJiaoOperateLimitCb,
            @NonNull CheckBox isManualTransferDishStudyCb, @NonNull CheckBox isScaleCanLockCb,
            @NonNull CheckBox isStartInBootCb, @NonNull CheckBox kdsVoiceReminderCb,
            @NonNull CheckBox kdsVoiceReminderChangeTableCb,
            @NonNull CheckBox kdsVoiceReminderNewOrderCb,
            @NonNull LinearLayout kdsVoiceReminderOptionsLl,
            @NonNull TextView kdsVoiceReminderPreviewTv, @NonNull CheckBox kdsVoiceReminderQuickCb,
            @NonNull CheckBox kdsVoiceReminderRefundCb, @NonNull LinearLayout kdsVoiceReminderRootLl,
            @NonNull CheckBox kdsVoiceReminderTransferCb, @NonNull CheckBox kdsVoiceReminderWakeUpCb,
            @NonNull CheckBox labelTypePosDeliveryCb, @NonNull CheckBox labelTypePosDineInCb,
            @NonNull CheckBox labelTypeThirdPartyTakeoutCb, @NonNull TextView loginAccountInfoTv,
            @NonNull TextView loginOutTv, @NonNull EditText makeDevIp,
            @NonNull LinearLayout makeDevIpLl, @NonNull CheckBox makeDevRejectTakeOutCb,
            @NonNull LinearLayout makeDevRejectTakeOutLl, @NonNull TextView makeDevTestTv,
            @NonNull TextView makeDishProcessTv, @NonNull TextView orderSaveFiveDayTv,
            @NonNull TextView orderSaveThreeDayTv, @NonNull TextView orderSaveTodayTv,
            @NonNull TextView pickDishProcessTv, @NonNull EditText printLabelIp,
            @NonNull LinearLayout printLabelSettingLl, @NonNull CheckBox printLabelSwitchCb,
            @NonNull TextView printLabelTestTv, @NonNull EditText printReceiptIp,
            @NonNull CheckBox printTextPlusCb, @NonNull LinearLayout processStartTimeTypeLl,
            @NonNull TextView receiptTestTv, @NonNull CheckBox takeOutDishPrintCb,
            @NonNull CheckBox timeOutAlarmCb, @NonNull EditText timeOutEt,
            @NonNull CheckBox timeoutLevel1Cb, @NonNull View timeoutLevel1ColorView,
            @NonNull EditText timeoutLevel1TimeEt, @NonNull CheckBox timeoutLevel2Cb,
            @NonNull View timeoutLevel2ColorView, @NonNull EditText timeoutLevel2TimeEt,
            @NonNull LinearLayout timeoutSettingLl, @NonNull LinearLayout timeoutSettingOldLl,
            @NonNull TextView transferDishProcessTv,
            @NonNull LinearLayout unCompleteOrderStayTimeLl, @NonNull TextView uploadLogTv,
            @NonNull TextView zoomValueTv) {
        // Each assignment just stores the reference; no view is copied, re-parented or modified
        // here.
        this.rootLayout = rootLayout;
        this.serverSettingBtn = rootLayout.findViewById(R.id.server_setting_btn);
        this.manualEntryCb = rootLayout.findViewById(R.id.manual_entry_cb);
        this.serialPortLockCb = rootLayout.findViewById(R.id.serial_port_lock_cb);
        this.processType2Layout = rootLayout.findViewById(R.id.process_type2_layout);
        this.extraOptionsLayout = rootLayout.findViewById(R.id.extra_options_layout);
        this.debugModeLayout = rootLayout.findViewById(R.id.debug_mode_layout);
        this.cacheClearLayout = rootLayout.findViewById(R.id.cache_clear_layout);
        this.aiProduceAtOnceTv = aiProduceAtOnceTv;
        this.aiProduceManualSwitchTv = aiProduceManualSwitchTv;
        this.aiProducePreAutoCompleteCb = aiProducePreAutoCompleteCb;
        this.aiProducePreTv = aiProducePreTv;
        this.aiProduceTypeLl = aiProduceTypeLl;
        this.autoLoginJobNumberCb = autoLoginJobNumberCb;
        this.byDatetimeTv = byDatetimeTv;
        this.byJiaoQiDatetimeTv = byJiaoQiDatetimeTv;
        this.clearLocalOrderTv = clearLocalOrderTv;
        this.clearSearchAfterPickDishCb = clearSearchAfterPickDishCb;
        this.controlDevIp = controlDevIp;
        this.controlDevIpLl = controlDevIpLl;
        this.controlDevTestTv = controlDevTestTv;
        this.controlDishProcessTv = controlDishProcessTv;
        this.currentProcessSettingLl = currentProcessSettingLl;
        this.dengJiaoOperateLimitCb = dengJiaoOperateLimitCb;
        this.isManualTransferDishStudyCb = isManualTransferDishStudyCb;
        this.isScaleCanLockCb = isScaleCanLockCb;
        this.isStartInBootCb = isStartInBootCb;
        this.kdsVoiceReminderCb = kdsVoiceReminderCb;
        this.kdsVoiceReminderChangeTableCb = kdsVoiceReminderChangeTableCb;
        this.kdsVoiceReminderNewOrderCb = kdsVoiceReminderNewOrderCb;
        this.kdsVoiceReminderOptionsLl = kdsVoiceReminderOptionsLl;
        this.kdsVoiceReminderPreviewTv = kdsVoiceReminderPreviewTv;
        this.kdsVoiceReminderQuickCb = kdsVoiceReminderQuickCb;
        this.kdsVoiceReminderRefundCb = kdsVoiceReminderRefundCb;
        this.kdsVoiceReminderRootLl = kdsVoiceReminderRootLl;
        this.kdsVoiceReminderTransferCb = kdsVoiceReminderTransferCb;
        this.kdsVoiceReminderWakeUpCb = kdsVoiceReminderWakeUpCb;
        this.labelTypePosDeliveryCb = labelTypePosDeliveryCb;
        this.labelTypePosDineInCb = labelTypePosDineInCb;
        this.labelTypeThirdPartyTakeoutCb = labelTypeThirdPartyTakeoutCb;
        this.loginAccountInfoTv = loginAccountInfoTv;
        this.loginOutTv = loginOutTv;
        this.makeDevIp = makeDevIp;
        this.makeDevIpLl = makeDevIpLl;
        this.makeDevRejectTakeOutCb = makeDevRejectTakeOutCb;
        this.makeDevRejectTakeOutLl = makeDevRejectTakeOutLl;
        this.makeDevTestTv = makeDevTestTv;
        this.makeDishProcessTv = makeDishProcessTv;
        this.orderSaveFiveDayTv = orderSaveFiveDayTv;
        this.orderSaveThreeDayTv = orderSaveThreeDayTv;
        this.orderSaveTodayTv = orderSaveTodayTv;
        this.pickDishProcessTv = pickDishProcessTv;
        this.printLabelIp = printLabelIp;
        this.printLabelSettingLl = printLabelSettingLl;
        this.printLabelSwitchCb = printLabelSwitchCb;
        this.printLabelTestTv = printLabelTestTv;
        this.printReceiptIp = printReceiptIp;
        this.printTextPlusCb = printTextPlusCb;
        this.processStartTimeTypeLl = processStartTimeTypeLl;
        this.receiptTestTv = receiptTestTv;
        this.takeOutDishPrintCb = takeOutDishPrintCb;
        this.timeOutAlarmCb = timeOutAlarmCb;
        this.timeOutEt = timeOutEt;
        this.timeoutLevel1Cb = timeoutLevel1Cb;
        this.timeoutLevel1ColorView = timeoutLevel1ColorView;
        this.timeoutLevel1TimeEt = timeoutLevel1TimeEt;
        this.timeoutLevel2Cb = timeoutLevel2Cb;
        this.timeoutLevel2ColorView = timeoutLevel2ColorView;
        this.timeoutLevel2TimeEt = timeoutLevel2TimeEt;
        this.timeoutSettingLl = timeoutSettingLl;
        this.timeoutSettingOldLl = timeoutSettingOldLl;
        this.transferDishProcessTv = transferDishProcessTv;
        this.unCompleteOrderStayTimeLl = unCompleteOrderStayTimeLl;
        this.uploadLogTv = uploadLogTv;
        this.zoomValueTv = zoomValueTv;
    }

    /**
     * Returns the LinearLayout held at construction, narrowing the View return type of the
     * ViewBinding interface so callers need no cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Convenience form for when no parent is known: the view tree is created detached and its root
     * gets no parent-derived layout parameters.
     */
    @NonNull
    public static FragmentSettingGeneralV2Binding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, so the null parent is never
        // dereferenced on this path.
        return inflate(inflater, null, false);
    }

    /**
     * Callers that pass attachToParent as true must pass a non-null parent; with a null parent
     * that branch calls addView on null and throws NullPointerException.
     */
    @NonNull
    public static FragmentSettingGeneralV2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false to the inflater so the view is built, with layout parameters derived
        // from parent when one is given, but not attached yet; attaching is then done explicitly
        // below, which keeps the returned root equal to the layout's own root rather than the
        // parent.
        View root = inflater.inflate(R.layout.fragment_setting_general_v2, parent, false);
        // Only here is the new tree added to parent, after inflation and before binding, so bind
        // runs on a tree that is already attached when requested.
        if (attachToParent) {
            // This adds the view as the last child of parent.
            parent.addView(root);
        }
        // If any required id is missing, bind throws after the view may already be attached to
        // parent, leaving it there with no binding returned.
        return bind(root);
    }

    /**
     * Takes an already built tree, for example one inflated elsewhere, and either returns a full
     * binding or throws. rootView itself must be a LinearLayout, since it is cast at construction.
     */
    @NonNull
    public static FragmentSettingGeneralV2Binding bind(@NonNull View rootView) {
        // Looks up every required child view in turn; the first one that is missing is reported by its id.
        int id;
        // A labeled block rather than a loop: each failed lookup breaks out of it, which skips the
        // return and lands on the throw below with id still set to the id that just failed.
        missingId: {
            // id is assigned before each lookup so that, whichever check fails, id already names
            // that view when the block is left.
            id = R.id.ai_produce_at_once_tv;
            // The search looks under rootView; a view with this id elsewhere in the window is not
            // considered. The result is assigned straight to the declared type, so a view of
            // another type under this id would fail with a cast error instead of the missing-view
            // error.
            TextView aiProduceAtOnceTv = ViewBindings.findChildViewById(rootView, id);
            if (aiProduceAtOnceTv == null) {
                break missingId;
            }

            id = R.id.ai_produce_manual_switch_tv;
            TextView aiProduceManualSwitchTv = ViewBindings.findChildViewById(rootView, id);
            if (aiProduceManualSwitchTv == null) {
                break missingId;
            }

            id = R.id.ai_produce_pre_auto_complete_cb;
            CheckBox aiProducePreAutoCompleteCb = ViewBindings.findChildViewById(rootView, id);
            if (aiProducePreAutoCompleteCb == null) {
                break missingId;
            }

            id = R.id.ai_produce_pre_tv;
            TextView aiProducePreTv = ViewBindings.findChildViewById(rootView, id);
            if (aiProducePreTv == null) {
                break missingId;
            }

            id = R.id.ai_produce_type_ll;
            LinearLayout aiProduceTypeLl = ViewBindings.findChildViewById(rootView, id);
            if (aiProduceTypeLl == null) {
                break missingId;
            }

            id = R.id.auto_login_job_number_cb;
            CheckBox autoLoginJobNumberCb = ViewBindings.findChildViewById(rootView, id);
            if (autoLoginJobNumberCb == null) {
                break missingId;
            }

            id = R.id.by_datetime_tv;
            TextView byDatetimeTv = ViewBindings.findChildViewById(rootView, id);
            if (byDatetimeTv == null) {
                break missingId;
            }

            id = R.id.by_jiao_qi_datetime_tv;
            TextView byJiaoQiDatetimeTv = ViewBindings.findChildViewById(rootView, id);
            if (byJiaoQiDatetimeTv == null) {
                break missingId;
            }

            id = R.id.clear_local_order_tv;
            TextView clearLocalOrderTv = ViewBindings.findChildViewById(rootView, id);
            if (clearLocalOrderTv == null) {
                break missingId;
            }

            id = R.id.clear_search_after_pick_dish_cb;
            CheckBox clearSearchAfterPickDishCb = ViewBindings.findChildViewById(rootView, id);
            if (clearSearchAfterPickDishCb == null) {
                break missingId;
            }

            // Same pattern for an EditText: the lookup returns null only when no view with this id
            // exists under rootView.
            id = R.id.control_dev_ip;
            EditText controlDevIp = ViewBindings.findChildViewById(rootView, id);
            if (controlDevIp == null) {
                break missingId;
            }

            id = R.id.control_dev_ip_ll;
            LinearLayout controlDevIpLl = ViewBindings.findChildViewById(rootView, id);
            if (controlDevIpLl == null) {
                break missingId;
            }

            id = R.id.control_dev_test_tv;
            TextView controlDevTestTv = ViewBindings.findChildViewById(rootView, id);
            if (controlDevTestTv == null) {
                break missingId;
            }

            id = R.id.control_dish_process_tv;
            TextView controlDishProcessTv = ViewBindings.findChildViewById(rootView, id);
            if (controlDishProcessTv == null) {
                break missingId;
            }

            id = R.id.current_process_setting_ll;
            LinearLayout currentProcessSettingLl = ViewBindings.findChildViewById(rootView, id);
            if (currentProcessSettingLl == null) {
                break missingId;
            }

            id = R.id.deng_jiao_operate_limit_cb;
            CheckBox dengJiaoOperateLimitCb = ViewBindings.findChildViewById(rootView, id);
            if (dengJiaoOperateLimitCb == null) {
                break missingId;
            }

            id = R.id.is_manual_transfer_dish_study_cb;
            CheckBox isManualTransferDishStudyCb = ViewBindings.findChildViewById(rootView, id);
            if (isManualTransferDishStudyCb == null) {
                break missingId;
            }

            id = R.id.is_scale_can_lock_cb;
            CheckBox isScaleCanLockCb = ViewBindings.findChildViewById(rootView, id);
            if (isScaleCanLockCb == null) {
                break missingId;
            }

            id = R.id.is_start_in_boot_cb;
            CheckBox isStartInBootCb = ViewBindings.findChildViewById(rootView, id);
            if (isStartInBootCb == null) {
                break missingId;
            }

            id = R.id.kds_voice_reminder_cb;
            CheckBox kdsVoiceReminderCb = ViewBindings.findChildViewById(rootView, id);
            if (kdsVoiceReminderCb == null) {
                break missingId;
            }

            id = R.id.kds_voice_reminder_change_table_cb;
            CheckBox kdsVoiceReminderChangeTableCb = ViewBindings.findChildViewById(rootView, id);
            if (kdsVoiceReminderChangeTableCb == null) {
                break missingId;
            }

            id = R.id.kds_voice_reminder_new_order_cb;
            CheckBox kdsVoiceReminderNewOrderCb = ViewBindings.findChildViewById(rootView, id);
            if (kdsVoiceReminderNewOrderCb == null) {
                break missingId;
            }

            id = R.id.kds_voice_reminder_options_ll;
            LinearLayout kdsVoiceReminderOptionsLl = ViewBindings.findChildViewById(rootView, id);
            if (kdsVoiceReminderOptionsLl == null) {
                break missingId;
            }

            id = R.id.kds_voice_reminder_preview_tv;
            TextView kdsVoiceReminderPreviewTv = ViewBindings.findChildViewById(rootView, id);
            if (kdsVoiceReminderPreviewTv == null) {
                break missingId;
            }

            id = R.id.kds_voice_reminder_quick_cb;
            CheckBox kdsVoiceReminderQuickCb = ViewBindings.findChildViewById(rootView, id);
            if (kdsVoiceReminderQuickCb == null) {
                break missingId;
            }

            id = R.id.kds_voice_reminder_refund_cb;
            CheckBox kdsVoiceReminderRefundCb = ViewBindings.findChildViewById(rootView, id);
            if (kdsVoiceReminderRefundCb == null) {
                break missingId;
            }

            id = R.id.kds_voice_reminder_root_ll;
            LinearLayout kdsVoiceReminderRootLl = ViewBindings.findChildViewById(rootView, id);
            if (kdsVoiceReminderRootLl == null) {
                break missingId;
            }

            id = R.id.kds_voice_reminder_transfer_cb;
            CheckBox kdsVoiceReminderTransferCb = ViewBindings.findChildViewById(rootView, id);
            if (kdsVoiceReminderTransferCb == null) {
                break missingId;
            }

            id = R.id.kds_voice_reminder_wake_up_cb;
            CheckBox kdsVoiceReminderWakeUpCb = ViewBindings.findChildViewById(rootView, id);
            if (kdsVoiceReminderWakeUpCb == null) {
                break missingId;
            }

            id = R.id.label_type_pos_delivery_cb;
            CheckBox labelTypePosDeliveryCb = ViewBindings.findChildViewById(rootView, id);
            if (labelTypePosDeliveryCb == null) {
                break missingId;
            }

            id = R.id.label_type_pos_dine_in_cb;
            CheckBox labelTypePosDineInCb = ViewBindings.findChildViewById(rootView, id);
            if (labelTypePosDineInCb == null) {
                break missingId;
            }

            id = R.id.label_type_third_party_takeout_cb;
            CheckBox labelTypeThirdPartyTakeoutCb = ViewBindings.findChildViewById(rootView, id);
            if (labelTypeThirdPartyTakeoutCb == null) {
                break missingId;
            }

            id = R.id.login_account_info_tv;
            TextView loginAccountInfoTv = ViewBindings.findChildViewById(rootView, id);
            if (loginAccountInfoTv == null) {
                break missingId;
            }

            id = R.id.login_out_tv;
            TextView loginOutTv = ViewBindings.findChildViewById(rootView, id);
            if (loginOutTv == null) {
                break missingId;
            }

            // Example: if every id up to here is found but make_dev_ip is absent, id is
            // R.id.make_dev_ip when the block is left, and the exception message names that
            // resource, not any later ids that might also be missing.
            id = R.id.make_dev_ip;
            EditText makeDevIp = ViewBindings.findChildViewById(rootView, id);
            if (makeDevIp == null) {
                break missingId;
            }

            id = R.id.make_dev_ip_ll;
            LinearLayout makeDevIpLl = ViewBindings.findChildViewById(rootView, id);
            if (makeDevIpLl == null) {
                break missingId;
            }

            id = R.id.make_dev_reject_take_out_cb;
            CheckBox makeDevRejectTakeOutCb = ViewBindings.findChildViewById(rootView, id);
            if (makeDevRejectTakeOutCb == null) {
                break missingId;
            }

            id = R.id.make_dev_reject_take_out_ll;
            LinearLayout makeDevRejectTakeOutLl = ViewBindings.findChildViewById(rootView, id);
            if (makeDevRejectTakeOutLl == null) {
                break missingId;
            }

            id = R.id.make_dev_test_tv;
            TextView makeDevTestTv = ViewBindings.findChildViewById(rootView, id);
            if (makeDevTestTv == null) {
                break missingId;
            }

            id = R.id.make_dish_process_tv;
            TextView makeDishProcessTv = ViewBindings.findChildViewById(rootView, id);
            if (makeDishProcessTv == null) {
                break missingId;
            }

            id = R.id.order_save_five_day_tv;
            TextView orderSaveFiveDayTv = ViewBindings.findChildViewById(rootView, id);
            if (orderSaveFiveDayTv == null) {
                break missingId;
            }

            id = R.id.order_save_three_day_tv;
            TextView orderSaveThreeDayTv = ViewBindings.findChildViewById(rootView, id);
            if (orderSaveThreeDayTv == null) {
                break missingId;
            }

            id = R.id.order_save_today_tv;
            TextView orderSaveTodayTv = ViewBindings.findChildViewById(rootView, id);
            if (orderSaveTodayTv == null) {
                break missingId;
            }

            id = R.id.pick_dish_process_tv;
            TextView pickDishProcessTv = ViewBindings.findChildViewById(rootView, id);
            if (pickDishProcessTv == null) {
                break missingId;
            }

            id = R.id.print_label_ip;
            EditText printLabelIp = ViewBindings.findChildViewById(rootView, id);
            if (printLabelIp == null) {
                break missingId;
            }

            id = R.id.print_label_setting_ll;
            LinearLayout printLabelSettingLl = ViewBindings.findChildViewById(rootView, id);
            if (printLabelSettingLl == null) {
                break missingId;
            }

            id = R.id.print_label_switch_cb;
            CheckBox printLabelSwitchCb = ViewBindings.findChildViewById(rootView, id);
            if (printLabelSwitchCb == null) {
                break missingId;
            }

            id = R.id.print_label_test_tv;
            TextView printLabelTestTv = ViewBindings.findChildViewById(rootView, id);
            if (printLabelTestTv == null) {
                break missingId;
            }

            // Order of these checks only affects which missing id is reported first; all 67 must
            // succeed before anything is constructed.
            id = R.id.print_receipt_ip;
            EditText printReceiptIp = ViewBindings.findChildViewById(rootView, id);
            if (printReceiptIp == null) {
                break missingId;
            }

            id = R.id.print_text_plus_cb;
            CheckBox printTextPlusCb = ViewBindings.findChildViewById(rootView, id);
            if (printTextPlusCb == null) {
                break missingId;
            }

            id = R.id.process_start_time_type_ll;
            LinearLayout processStartTimeTypeLl = ViewBindings.findChildViewById(rootView, id);
            if (processStartTimeTypeLl == null) {
                break missingId;
            }

            id = R.id.receipt_test_tv;
            TextView receiptTestTv = ViewBindings.findChildViewById(rootView, id);
            if (receiptTestTv == null) {
                break missingId;
            }

            id = R.id.take_out_dish_print_cb;
            CheckBox takeOutDishPrintCb = ViewBindings.findChildViewById(rootView, id);
            if (takeOutDishPrintCb == null) {
                break missingId;
            }

            id = R.id.time_out_alarm_cb;
            CheckBox timeOutAlarmCb = ViewBindings.findChildViewById(rootView, id);
            if (timeOutAlarmCb == null) {
                break missingId;
            }

            id = R.id.time_out_et;
            EditText timeOutEt = ViewBindings.findChildViewById(rootView, id);
            if (timeOutEt == null) {
                break missingId;
            }

            id = R.id.timeout_level1_cb;
            CheckBox timeoutLevel1Cb = ViewBindings.findChildViewById(rootView, id);
            if (timeoutLevel1Cb == null) {
                break missingId;
            }

            // Found as a plain View, so any widget type in the layout under this id is accepted.
            id = R.id.timeout_level1_color_view;
            View timeoutLevel1ColorView = ViewBindings.findChildViewById(rootView, id);
            if (timeoutLevel1ColorView == null) {
                break missingId;
            }

            id = R.id.timeout_level1_time_et;
            EditText timeoutLevel1TimeEt = ViewBindings.findChildViewById(rootView, id);
            if (timeoutLevel1TimeEt == null) {
                break missingId;
            }

            id = R.id.timeout_level2_cb;
            CheckBox timeoutLevel2Cb = ViewBindings.findChildViewById(rootView, id);
            if (timeoutLevel2Cb == null) {
                break missingId;
            }

            id = R.id.timeout_level2_color_view;
            View timeoutLevel2ColorView = ViewBindings.findChildViewById(rootView, id);
            if (timeoutLevel2ColorView == null) {
                break missingId;
            }

            id = R.id.timeout_level2_time_et;
            EditText timeoutLevel2TimeEt = ViewBindings.findChildViewById(rootView, id);
            if (timeoutLevel2TimeEt == null) {
                break missingId;
            }

            id = R.id.timeout_setting_ll;
            LinearLayout timeoutSettingLl = ViewBindings.findChildViewById(rootView, id);
            if (timeoutSettingLl == null) {
                break missingId;
            }

            id = R.id.timeout_setting_old_ll;
            LinearLayout timeoutSettingOldLl = ViewBindings.findChildViewById(rootView, id);
            if (timeoutSettingOldLl == null) {
                break missingId;
            }

            id = R.id.transfer_dish_process_tv;
            TextView transferDishProcessTv = ViewBindings.findChildViewById(rootView, id);
            if (transferDishProcessTv == null) {
                break missingId;
            }

            id = R.id.un_complete_order_stay_time_ll;
            LinearLayout unCompleteOrderStayTimeLl = ViewBindings.findChildViewById(rootView, id);
            if (unCompleteOrderStayTimeLl == null) {
                break missingId;
            }

            id = R.id.upload_log_tv;
            TextView uploadLogTv = ViewBindings.findChildViewById(rootView, id);
            if (uploadLogTv == null) {
                break missingId;
            }

            // Last required lookup; passing it means all 67 local variables are non-null.
            id = R.id.zoom_value_tv;
            TextView zoomValueTv = ViewBindings.findChildViewById(rootView, id);
            if (zoomValueTv == null) {
                break missingId;
            }

            // The cast of rootView to LinearLayout happens only here, after every child lookup has
            // succeeded; a root of another type throws ClassCastException at this point instead of
            // the missing-view exception.
            return new FragmentSettingGeneralV2Binding((LinearLayout) rootView, aiProduceAtOnceTv,
                    aiProduceManualSwitchTv, aiProducePreAutoCompleteCb, aiProducePreTv,
                    aiProduceTypeLl, autoLoginJobNumberCb, byDatetimeTv, byJiaoQiDatetimeTv,
                    clearLocalOrderTv, clearSearchAfterPickDishCb, controlDevIp, controlDevIpLl,
                    controlDevTestTv, controlDishProcessTv, currentProcessSettingLl,
                    dengJiaoOperateLimitCb, isManualTransferDishStudyCb, isScaleCanLockCb,
                    isStartInBootCb, kdsVoiceReminderCb, kdsVoiceReminderChangeTableCb,
                    kdsVoiceReminderNewOrderCb, kdsVoiceReminderOptionsLl, kdsVoiceReminderPreviewTv,
                    kdsVoiceReminderQuickCb, kdsVoiceReminderRefundCb, kdsVoiceReminderRootLl,
                    kdsVoiceReminderTransferCb, kdsVoiceReminderWakeUpCb, labelTypePosDeliveryCb,
                    labelTypePosDineInCb, labelTypeThirdPartyTakeoutCb, loginAccountInfoTv,
                    loginOutTv, makeDevIp, makeDevIpLl, makeDevRejectTakeOutCb,
                    makeDevRejectTakeOutLl, makeDevTestTv, makeDishProcessTv, orderSaveFiveDayTv,
                    orderSaveThreeDayTv, orderSaveTodayTv, pickDishProcessTv, printLabelIp,
                    printLabelSettingLl, printLabelSwitchCb, printLabelTestTv, printReceiptIp,
                    printTextPlusCb, processStartTimeTypeLl, receiptTestTv, takeOutDishPrintCb,
                    timeOutAlarmCb, timeOutEt, timeoutLevel1Cb, timeoutLevel1ColorView,
                    timeoutLevel1TimeEt, timeoutLevel2Cb, timeoutLevel2ColorView,
                    timeoutLevel2TimeEt, timeoutSettingLl, timeoutSettingOldLl,
                    transferDishProcessTv, unCompleteOrderStayTimeLl, uploadLogTv, zoomValueTv);
        }

        // Reached only through a break, so id holds the failed lookup's id; getResourceName turns
        // it into the package:type/entry form, and would itself throw Resources.NotFoundException
        // if the id were unknown to these resources.
        String missingId = rootView.getResources().getResourceName(id);
        // Reported as NullPointerException rather than a checked exception, so callers are not
        // forced to catch it; no binding is returned and rootView is left as it was.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
