package group;

import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** Clean-up after a group line leaves the cart. */
public class GroupDeleteHelper {
    /** The coupon discounts that the group's products carried go with it. */
    public static void clearCoupon(BaseActivity activity, GroupProduct groupProduct) {
        for (Product product : groupProduct.getGroupProducts()) {
            product.getDiscountTypes().clear();
        }
    }
}
