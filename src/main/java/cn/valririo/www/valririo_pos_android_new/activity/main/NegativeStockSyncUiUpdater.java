/*
 * Reads the activity's current fragment when it runs and, only if that fragment is a
 * MainSellFragment, passes the callback's productUid and the new stock to updateProductStock.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

import java.math.BigDecimal;

/**
 * 在主线程把最新库存同步到销售界面
 */
class NegativeStockSyncUiUpdater implements Runnable {
    final NegativeStockSyncCallback callback;
    final BigDecimal stock;

    @Override
    public void run() {
        BaseFragment baseFragment = callback.activity.currentFragment;
        // The fragment is checked when the runnable runs, so if the screen changed after posting,
        // the update is skipped.
        if (baseFragment instanceof MainSellFragment) {
            ((MainSellFragment) baseFragment).updateProductStock(callback.productUid, stock);
        }
    }

    NegativeStockSyncUiUpdater(NegativeStockSyncCallback callback, BigDecimal stock) {
        this.callback = callback;
        this.stock = stock;
    }
}
