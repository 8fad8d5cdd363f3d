package app.sale.adapter;

import android.text.TextUtils;

import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import logging.Logger;
import product.ProductDisplayUtil;

/** Actions on the cart lines of a sell screen. */
public class ProductActionHandler {
    private final BaseActivity activity;

    public ProductActionHandler(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * An item of the group line at [position] was tapped: shows it (name, quantity, remarks) under
     * the group's name.
     */
    public void handleSubProduct(Product product, int subPosition, String groupName, int position, int flag) {
        Logger.i("handleSubProduct line=" + position + " item=" + subPosition + " flag=" + flag);
        String text = ProductDisplayUtil.getDisplayName(product.getSdkProduct()) + " ×" + DecimalFormatUtil.formatNumber(product.getQty());
        if (!TextUtils.isEmpty(product.getRemarks())) {
            text += "\n" + product.getRemarks();
        }
        WarningDialogFragment.newInstance(groupName, text).show(activity);
    }
}
