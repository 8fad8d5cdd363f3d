package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;

/** The products the AI camera recognised at the cash desk, listed by name. */
public class AiDetectView extends TextView {
    private final List<Product> products = new ArrayList<>();

    public AiDetectView(Context context) {
        super(context);
    }

    /** A recognised product left the cart. */
    public void removeProduct(Product product) {
        products.remove(product);
        StringBuilder names = new StringBuilder();
        for (Product p : products) {
            names.append(p.getSdkProduct().getName()).append('\n');
        }
        setText(names);
    }
}
