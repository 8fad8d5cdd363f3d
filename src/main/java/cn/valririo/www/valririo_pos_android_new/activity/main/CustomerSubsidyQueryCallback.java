/*
 * Carries a member into MainActivity's subsidy query. When the figures arrive, it posts a
 * SubsidyAmountSelectTask to the activity's main-looper handler, so the task runs on the UI thread
 * no matter which thread delivered the answer.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.vo.SdkCustomer;

/** The member's subsidy figures, queried once its cart holds products: checkout starts with them. */
class CustomerSubsidyQueryCallback implements MainActivity.SubsidyQuery {
    final CustomerProductsCallback task;
    final SdkCustomer customer;

    CustomerSubsidyQueryCallback(CustomerProductsCallback task, SdkCustomer customer) {
        this.task = task;
        this.customer = customer;
    }

    @Override
    public SdkCustomer getCustomer() {
        return customer;
    }

    @Override
    public void onSubsidyLoaded(CustomerAttachedInfo.SubsidyAmountStatitis statitis) {
        task.activity.uiHandler.post(new SubsidyAmountSelectTask(this, statitis));
    }
}
