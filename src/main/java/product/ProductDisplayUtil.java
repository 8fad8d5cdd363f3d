package product;

import android.text.TextUtils;

import cn.valririo.www.vo.SdkProduct;

/**
 * Names of a product as the cart shows them: its name, and its spec (attribute6) as a suffix.
 */
public class ProductDisplayUtil {
    /** The spec of the product, such as "大份"; empty or null when it has none. */
    public static String getSuffixName(SdkProduct product) {
        return product.getAttribute6();
    }

    public static String getSpecName(SdkProduct product) {
        return getSuffixName(product);
    }

    /** The name, followed by "-" and the spec when [withSuffix] and the product has one. */
    public static String getProductName(SdkProduct product, boolean withSuffix) {
        String suffix = getSuffixName(product);
        if (withSuffix && !TextUtils.isEmpty(suffix)) {
            return product.getName() + "-" + suffix;
        }
        return product.getName();
    }

    public static String getDisplayName(SdkProduct product) {
        return getProductName(product, true);
    }
}
