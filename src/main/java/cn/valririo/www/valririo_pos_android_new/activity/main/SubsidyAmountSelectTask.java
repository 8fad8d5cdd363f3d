/*
 * Runs once the subsidy query answers: it dismisses loading, stores the statistics on the
 * activity, and starts customer checkout for the callback's customer.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.mo.CustomerAttachedInfo;

class SubsidyAmountSelectTask implements Runnable {
    final CustomerSubsidyQueryCallback owner;
    final CustomerAttachedInfo.SubsidyAmountStatitis statitis;

    SubsidyAmountSelectTask(CustomerSubsidyQueryCallback callback, CustomerAttachedInfo.SubsidyAmountStatitis subsidyAmountStatitis) {
        owner = callback;
        statitis = subsidyAmountStatitis;
    }

    @Override
    public void run() {
        owner.task.activity.dismissLoading();
        // The statistics are stored before checkout starts, so startCustomerCheckout can read them
        // from the activity.
        owner.task.activity.customerSubsidyStatitis = statitis;
        owner.task.activity.startCustomerCheckout(owner.customer);
    }
}
