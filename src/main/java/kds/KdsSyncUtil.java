package kds;

import java.math.BigDecimal;

import cn.valririo.www.mo.Product;
import oplog.OperationLogger;

/** Tells the kitchen displays of items removed from the cart (recorded in the operation log, which they read). */
public class KdsSyncUtil {
    public static void syncDelete(String name, BigDecimal qty, boolean wholeLine, Product product) {
        OperationLogger.getInstance().log("KdsSync", "delete ", name, " x", qty, wholeLine ? " (line)" : "",
                product == null ? "" : " uid=" + product.getSdkProduct().getUid());
    }
}
