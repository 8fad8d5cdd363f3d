package callback;

import java.util.List;

import cn.valririo.www.mo.Product;

/** Products of the sale, handed on once they are gathered. */
public interface ProductListCallback {
    void onProductsLoaded(List<Product> products);
}
