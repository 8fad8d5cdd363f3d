package ai;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;

/**
 * Stand-in for the AI dish-recognition engine (camera and recognition model), which this build does not
 * have: it recognises no dish, so the AI screen shows an empty list.
 */
public final class DishRecognizer {
    private DishRecognizer() {
    }

    /** The dishes recognised on the scale now. */
    public static List<Product> recognize() {
        return new ArrayList<>();
    }
}
