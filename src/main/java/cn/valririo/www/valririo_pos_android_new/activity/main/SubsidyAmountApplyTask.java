/*
 * Runs after the customer's subsidy figures arrive. It stores them on the activity and takes the
 * first entry's remaining amount off the unpaid amount. If the unpaid amount fits within that
 * remainder, it checks out by subsidy and stops. Otherwise it continues with the pending pay
 * method if there is one, or shows the pay methods.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.util.DecimalFormatUtil;

import java.math.BigDecimal;

/**
 * 根据剩余补贴额度抵扣待付金额
 */
class SubsidyAmountApplyTask implements Runnable {
    final SubsidyDeductCallback owner;
    final CustomerAttachedInfo.SubsidyAmountStatitis statitis;

    SubsidyAmountApplyTask(SubsidyDeductCallback callback, CustomerAttachedInfo.SubsidyAmountStatitis subsidyAmountStatitis) {
        owner = callback;
        statitis = subsidyAmountStatitis;
    }

    @Override
    public void run() {
        owner.activity.dismissLoading();
        owner.activity.customerSubsidyStatitis = statitis;
        if (owner.activity.customerSubsidyStatitis != null) {
            // Only the first entry of the statistics list is used, so the list must not be empty.
            BigDecimal remainsSubsidyAmount = owner.activity.customerSubsidyStatitis.subsidyAmountStatitis.get(0).remainsSubsidyAmount;
            // Unpaid up to the remaining subsidy, equal included, is checked out by subsidy alone.
            if (owner.activity.unpaidAmount.compareTo(remainsSubsidyAmount) <= 0) {
                // Example: unpaid 30 and remaining 50 give subsidyAmount 30 and unpaid 0, the
                // pending method is cleared, and a new sellingData uid is made before
                // checkoutBySubsidy.
                owner.activity.subsidyAmount = owner.activity.unpaidAmount;
                owner.activity.unpaidAmount = BigDecimal.ZERO;
                owner.activity.pendingPayMethod = null;
                owner.activity.sellingData.uid = DecimalFormatUtil.generateUid();
                owner.activity.checkoutBySubsidy();
                return;
            }

            // Example: unpaid 80 and remaining 50 give subsidyAmount 50 and unpaid 30, which then
            // goes through the pay-method step below.
            owner.activity.subsidyAmount = remainsSubsidyAmount;
            owner.activity.unpaidAmount = owner.activity.unpaidAmount.subtract(remainsSubsidyAmount);
        }

        // With null statistics no deduction happens: unpaidAmount and subsidyAmount keep their
        // previous values before the pay step.
        if (owner.activity.pendingPayMethod != null) {
            owner.activity.continuePayWithMethod(owner.customer);
        } else {
            owner.activity.showPayMethods(owner.customer);
        }
    }
}
