package cn.valririo.www.util;

import cn.valririo.www.mo.Product;

/** A product line as one log text. */
public class ProductDescUtil {
    public static String describe(Product product) {
        return "[" + product.getSdkProduct().getUid() + " " + product.getSdkProduct().getName()
                + " x" + product.getQty() + " = " + product.getAmount() + "]";
    }
}
