package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.vo.SdkCustomer;

/** The member's subsidy figures, read afresh at checkout: the subsidy is deducted from the unpaid amount. */
class SubsidyDeductCallback implements MainActivity.SubsidyQuery {
    final MainActivity activity;
    final SdkCustomer customer;

    SubsidyDeductCallback(MainActivity activity, SdkCustomer customer) {
        this.activity = activity;
        this.customer = customer;
    }

    @Override
    public SdkCustomer getCustomer() {
        return customer;
    }

    @Override
    public void onSubsidyLoaded(CustomerAttachedInfo.SubsidyAmountStatitis statitis) {
        activity.uiHandler.post(new SubsidyAmountApplyTask(this, statitis));
    }
}
