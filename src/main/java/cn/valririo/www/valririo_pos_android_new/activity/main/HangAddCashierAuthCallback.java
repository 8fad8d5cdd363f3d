/*
 * Passes the stored tag and type, plus the uid of the cashier picked in the auth dialog, to
 * hangWithCashier; cancelling does nothing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.vo.SdkCashier;

class HangAddCashierAuthCallback implements AuthDialogFragment.AuthListener {
    final MainActivity activity;
    final String tag;
    final int type;

    @Override
    public void onCancel() {
    }

    @Override
    public void onCashierSelected(SdkCashier sdkCashier) {
        // A null cashier is passed on as uid 0L instead of failing.
        activity.hangWithCashier(tag, type, sdkCashier == null ? 0L : sdkCashier.getUid());
    }

    HangAddCashierAuthCallback(MainActivity mainActivity, String tag, int type) {
        activity = mainActivity;
        this.tag = tag;
        this.type = type;
    }
}
