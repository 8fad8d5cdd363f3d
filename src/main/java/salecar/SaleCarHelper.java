package salecar;

import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import config.AppConfig;

/** The check-mode list: a product removed from it is unmarked in the product grid. */
public class SaleCarHelper {
    public static void removeProduct(MainActivity activity, Product product) {
        AppConfig.sellingData.funProducts.remove(product);
    }
}
