/*
 * Receives a loaded product list for a customer and moves the check onto the activity's uiHandler.
 * If the list has products, it starts the subsidy query with a CustomerSubsidyQueryCallback that
 * holds this callback and the customer; otherwise it shows the pls_add_pro toast.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCustomer;

import java.util.List;

import callback.ProductListCallback;

class CustomerProductsCallback implements ProductListCallback {
    final MainActivity activity;
    final SdkCustomer customer;

    CustomerProductsCallback(MainActivity mainActivity, SdkCustomer sdkCustomer) {
        activity = mainActivity;
        customer = sdkCustomer;
    }

    @Override
    public void onProductsLoaded(List<Product> list) {
        // The list and the customer are captured, and the check runs later when uiHandler
        // processes the post, not inside onProductsLoaded.
        activity.uiHandler.post(() -> checkProductsThenOpen(list, customer));
    }

    /**
     * 参数1 = 产品列表
     * 参数2 = 会员
     */
    private void checkProductsThenOpen(List<Product> products, SdkCustomer customer) {
        // 有商品时查询补贴额度，否则提示先添加商品
        if (ListUtil.isNotEmpty(products)) {
            activity.loadSubsidyAmount(new CustomerSubsidyQueryCallback(this, customer));
        } else {
            activity.showToast(activity.getString(R.string.pls_add_pro));
        }
    }
}
