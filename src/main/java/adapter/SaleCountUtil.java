package adapter;

import java.util.List;

import cn.valririo.www.mo.Product;

/** Counts the lines of a function list. */
public class SaleCountUtil {
    public static int count(List<Product> products) {
        return products == null ? 0 : products.size();
    }
}
