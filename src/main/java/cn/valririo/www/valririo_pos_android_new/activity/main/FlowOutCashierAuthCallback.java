/*
 * Once the auth dialog reports a selected cashier, records a "flow-out" cash flow through
 * saveCashFlow with this callback's tag and type; cancelling records nothing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;

import config.AppConfig;

class FlowOutCashierAuthCallback implements AuthDialogFragment.AuthListener {
    final MainActivity activity;
    final String tag;
    final int type;

    @Override
    public void onCashierSelected(SdkCashier sdkCashier) {
        // The record uses AppConfig.loginUser, amount BigDecimal.ZERO, the current sellingData
        // uid, and the reason and note already stored on the activity.
        activity.saveCashFlow(true, AppConfig.loginUser, "flow-out", tag, BigDecimal.ZERO, AppConfig.sellingData.uid, Integer.valueOf(type), false, activity.flowOutReason, activity.flowOutNote);
    }

    @Override
    public void onCancel() {
    }

    FlowOutCashierAuthCallback(MainActivity mainActivity, String tag, int type) {
        activity = mainActivity;
        this.tag = tag;
        this.type = type;
    }
}
