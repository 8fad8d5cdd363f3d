/*
 * Keeps one process-wide list of Product objects behind a singleton; remove drops the first
 * element equal to the given product and does nothing when it is absent.
 */
package kitchen;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;

/** The products of the kitchen transfer list (mode 9). */
public class KitchenManager {
    private static final KitchenManager INSTANCE = new KitchenManager();
    private final List<Product> products = new ArrayList<>();

    public static KitchenManager getInstance() {
        return INSTANCE;
    }


    public void remove(Product product) {
        products.remove(product);
    }
}
