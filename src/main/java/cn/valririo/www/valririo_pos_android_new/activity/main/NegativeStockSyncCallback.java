/*
 * Callback for a stock query on one product, called with the returned stock list and a message. It
 * frees the product's uid in activity.syncingStockProductUids, then takes the first entry that
 * matches the uid and has a non-null stock. It writes that stock to ProductStockTable and to every
 * cached product with the same uid. Only when a match is found does it post a
 * NegativeStockSyncUiUpdater to the UI thread. It always returns null in place of Unit.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.text.TextUtils;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.util.ListUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import db.ProductStockTable;
import logging.Logger;
import config.AppConfig;

class NegativeStockSyncCallback implements Function2<ArrayList<ProductStock>, String, kotlin.Unit> {
    final MainActivity activity;
    final long productUid;
    final Product product;

    @Override
    public kotlin.Unit invoke(ArrayList<ProductStock> productStocks, String msg) {
        // The uid is removed before any check, so it is freed on the empty and no-match paths as
        // well.
        activity.syncingStockProductUids.remove(productUid);

        // A non-empty message is only logged; a list that came back with it is still processed.
        if (!TextUtils.isEmpty(msg)) {
            Logger.getInstance().log(activity.tag + " asyncSyncNegativeProductStock fail, productUid=" + productUid + ", msg=" + msg);
        }
        if (ListUtil.isEmpty(productStocks)) {
            Logger.getInstance().log(activity.tag + " asyncSyncNegativeProductStock empty result, productUid=" + productUid);
            return null;
        }

        BigDecimal latestStock = null;
        boolean matched = false;
        for (ProductStock productStock : productStocks) {
            // Skips entries for other products and entries without a stock. For example, with
            // productUid 5 and the list [uid 5 stock null, uid 5 stock 3], the first entry is
            // skipped and stock 3 is applied.
            if (productStock.getProductUid() != productUid || productStock.getStock() == null) {
                continue;
            }

            matched = true;
            latestStock = productStock.getStock();
            // Read before the update, so the log shows the stock held by this callback's product
            // object before the change.
            BigDecimal oldStock = product.getSdkProduct().getStock();
            ProductStockTable.getInstance().updateStock(productUid, latestStock);

            // 刷新内存中的商品库存数据
            for (Product item : AppConfig.cachedProducts) {
                if (item != null && item.getSdkProduct() != null && item.getSdkProduct().getUid() == productUid) {
                    item.getSdkProduct().setStock(latestStock);
                }
            }

            Logger.getInstance().log(activity.tag + " asyncSyncNegativeProductStock success, productUid=" + productUid
                    + ", oldStock=" + oldStock + ", latestStock=" + latestStock);
            // Only the first matching entry is applied; later entries for the same uid are
            // ignored.
            break;
        }

        if (!matched) {
            Logger.getInstance().log(activity.tag + " asyncSyncNegativeProductStock no matched stock, productUid=" + productUid);
        }

        if (matched) {
            // The table and cache writes above run on whichever thread called invoke; only the
            // sell screen refresh is handed to runOnUiThread.
            activity.runOnUiThread(new NegativeStockSyncUiUpdater(this, latestStock));
        }
        return null;
    }

    NegativeStockSyncCallback(MainActivity activity, long productUid, Product product) {
        this.activity = activity;
        this.productUid = productUid;
        this.product = product;
    }
}
