/*
 * Shows the receive_takeout_order_downgrade notice over the activity's decor view, with a callback
 * that holds this task so that a confirm can open the same order.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

class TakeoutDowngradeTask implements Runnable {
    final MainActivity activity;
    final ProductOrderAndItems order;

    @Override
    public void run() {
        // When the activity is not active, the notice is dropped rather than queued for later.
        if (activity.isActive()) {
            activity.noticePopup.show(activity.getWindow().getDecorView(), activity.getString(R.string.receive_takeout_order_downgrade), new TakeoutDowngradeDialogCallback(this));
        }
    }

    TakeoutDowngradeTask(MainActivity mainActivity, ProductOrderAndItems productOrderAndItems) {
        activity = mainActivity;
        order = productOrderAndItems;
    }
}
