/*
 * Confirming the takeout-downgrade notice opens that order by its order number through
 * showTakeoutOrder; cancelling does nothing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

class TakeoutDowngradeDialogCallback implements NoticePopup.Callback {
    final TakeoutDowngradeTask task;

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        task.activity.showTakeoutOrder(task.order.getOrderNo());
    }

    TakeoutDowngradeDialogCallback(TakeoutDowngradeTask takeoutDowngradeTask) {
        task = takeoutDowngradeTask;
    }
}
