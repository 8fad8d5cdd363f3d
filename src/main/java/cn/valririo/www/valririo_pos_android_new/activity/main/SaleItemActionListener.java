/*
 * Handles the delete button on a row of the selling screen, acting on the shared
 * AppConfig.sellingData state and refreshing views on the owning MainSellFragment. A delete first
 * passes a fast-click guard, a blocked-activity check and, in mode 1, a permission dialog that
 * re-enters the same handler once it is granted. In sale mode it lowers a product's quantity by
 * one, or removes the product or whole group, reports the change through KdsSyncUtil.syncDelete
 * and clears ticket flags once the ticket is empty. In the other modes it removes the row from
 * funProducts and updates whichever adapter, counter and button text that mode uses.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import app.sale.adapter.OnItemDeleteListener;
import adapter.SaleCountUtil;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiDetectView;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.util.ClickUtil;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.ProductDescUtil;

import config.AppConfig;

import kds.KdsSyncUtil;

import action.ProductActionHelper;

import java.math.BigDecimal;

import group.GroupDeleteHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kitchen.KitchenManager;

import oplog.OperationLogger;

import salecar.SaleCarHelper;

import sell.SellingData;

import setting.SettingUtil;

import logging.Logger;

/**
 * Holds one fragment for its lifetime and reads and writes the shared selling data directly, so
 * calls are expected on the UI thread, one after another.
 */
class SaleItemActionListener implements OnItemDeleteListener {
    final MainSellFragment mainSellFragment;
    // Set once the auth dialog has granted a one-off permission for the delete.
    boolean authPending;

    SaleItemActionListener(MainSellFragment mainSellFragment) {
        this.mainSellFragment = mainSellFragment;
        this.authPending = false;
    }

    @Override
    public void onItemDelete(final int position) {
        // Debounces repeated taps on the "onItemDel" key so that one tap removes at most one unit
        // or row.
        if (ClickUtil.isFastClick("onItemDel")) {
            return;
        }
        if (((MainActivity) mainSellFragment.requireActivity()).isBlocked("MainSellFragment.onItemDel")) {
            // Clears any granted one-off permission so it cannot carry over to a later delete
            // after the block lifts.
            this.authPending = false;
            return;
        }
        final int mode = AppConfig.sellingData.mode;
        // The dialog is skipped when the permission is already held, or on the re-entry right
        // after a grant. On success the flag is set and the same position is retried, so the check
        // passes once.
        if (mode == 1 && !AppConfig.hasAuth(1533391464052506157L) && !this.authPending) {
            AuthDialogFragment authDialog = AuthDialogFragment.newInstance(1533391464052506157L);
            authDialog.setOnAuthListener(new AuthDialogFragment.OnAuthListener() {
                @Override
                public final void onAuthSuccess() {
                    SaleItemActionListener.this.authPending = true;
                    SaleItemActionListener.this.onItemDelete(position);
                }
            });
            authDialog.show(mainSellFragment);
            return;
        }
        if (this.authPending) {
            // Uses up the one-off grant, so the next delete in mode 1 asks again.
            this.authPending = false;
        }
        Logger.i("saleItemActionListener position = " + position);
        if (SellingData.isSaleMode()) {
            // An out-of-range position skips the removal but still runs the ticket checks below.
            if (position < AppConfig.sellingData.groupProducts.size()) {
                final GroupProduct groupProduct = AppConfig.sellingData.groupProducts.get(position);
                Product mainProduct = groupProduct.getMainProduct();
                if (mainProduct != null) {
                    // When the helper takes over the delete, this call stops here. Its callback
                    // can later retry the delete at a position it supplies.
                    if (ProductActionHelper.interceptDelete((BaseActivity) mainSellFragment.requireActivity(), position, mainProduct, new Function1<Integer, Unit>() {
                        @Override
                        public final Unit invoke(Integer retryPosition) {
                            return retryItemDelAfterAuth(retryPosition);
                        }
                    })) {
                        return;
                    }
                    String name = mainProduct.getSdkProduct().getName();
                    BigDecimal miniQty = mainProduct.getSdkProduct().getMiniQty();
                    // Decrements only if the quantity is above both the minimum quantity and one,
                    // and merging and splitting is allowed. Example: qty 3 with miniQty 1 becomes
                    // 2 and syncs a change of 1. Qty 2 with miniQty 2 fails the check, so the
                    // whole row is removed and syncs 2.
                    if (mainProduct.getQty().compareTo(miniQty) > 0 && mainProduct.getQty().compareTo(BigDecimal.ONE) > 0 && mainProduct.getDisableMergeAndSplit() == 0) {
                        // Keeps the old quantity for the log, since setQty replaces it on the next
                        // line.
                        BigDecimal qty = mainProduct.getQty();
                        mainProduct.setQty(mainProduct.getQty().subtract(BigDecimal.ONE));
                        OperationLogger.getInstance().log(mainSellFragment.tag, "手动减少商品数量 MainSellFragment.onItemDel：", ProductDescUtil.describe(mainProduct), ", position=", Integer.valueOf(position), ", oldQty=", qty, ", newQty=", mainProduct.getQty(), ", source=saleListDelButton");
                        // The list is refreshed by hand here. The removal branch does not notify
                        // the adapter in this method.
                        AppConfig.sellingData.updateProduct(mainProduct, position);
                        mainSellFragment.saleAdapter.notifyDataSetChanged();
                        KdsSyncUtil.syncDelete(name, BigDecimal.ONE, false, mainProduct);
                    } else {
                        OperationLogger.getInstance().log(mainSellFragment.tag, "手动删除商品 MainSellFragment.onItemDel：", ProductDescUtil.describe(mainProduct), ", position=", Integer.valueOf(position), ", source=saleListDelButton");
                        AppConfig.sellingData.removeProduct(position);
                        // The product object still holds its full quantity after removal from the
                        // list, so the sync reports all of it with the removal flag set.
                        KdsSyncUtil.syncDelete(name, mainProduct.getQty(), true, mainProduct);
                    }
                    AiDetectView aiDetectView = mainSellFragment.aiDetectView;
                    if (aiDetectView != null) {
                        aiDetectView.removeProduct(mainProduct);
                    }
                } else {
                    // A group with no main product is removed as a whole, and its coupon data is
                    // cleared through GroupDeleteHelper.
                    OperationLogger.getInstance().log(mainSellFragment.tag, "手动删除套餐/组合商品 MainSellFragment.onItemDel：position=", Integer.valueOf(position), ", groupName=", groupProduct.getGroupName(), ", groupQty=", groupProduct.getGroupQty(), ", source=saleListDelButton");
                    AppConfig.sellingData.removeGroupProduct(position, true);
                    GroupDeleteHelper.clearCoupon((BaseActivity) mainSellFragment.requireActivity(), groupProduct);
                    OperationLogger.getInstance().log(mainSellFragment.tag, "券扫码下单删除套餐同步清理券信息 MainSellFragment.onItemDel：position=", Integer.valueOf(position), ", groupName=", groupProduct.getGroupName(), ", groupQty=", groupProduct.getGroupQty(), ", source=saleListDelButton");
                    // Groups are synced by group name and group quantity, with no product passed.
                    KdsSyncUtil.syncDelete(groupProduct.getGroupName(), groupProduct.getGroupQty(), true, null);
                }
                // The size is read after the delete, so this fires when exactly one entry remains.
                if (mainSellFragment.aiCloudLayout != null && SettingUtil.isAiCloudEnabled() && AppConfig.sellingData.groupProducts.size() == 1) {
                    mainSellFragment.showAiDetect(false);
                }
            }
            // Both ticket flags are dropped only once the ticket has no items. The active case
            // also drops ticketInfo and refreshes the whole sale view. Every sale-mode path
            // returns before the function-mode code below.
            if (AppConfig.sellingData.ticketPending && ListUtil.isEmpty(AppConfig.sellingData.ticket.items)) {
                AppConfig.sellingData.ticketPending = false;
            }
            if (AppConfig.sellingData.ticketActive && ListUtil.isEmpty(AppConfig.sellingData.ticket.items)) {
                AppConfig.sellingData.ticketActive = false;
                AppConfig.sellingData.ticketInfo = null;
                mainSellFragment.refreshSale(mainSellFragment.tag + " onItemDel");
                return;
            }
            return;
        }
        // Non-sale modes keep their rows in funProducts, and a position beyond its size changes
        // nothing.
        if (ListUtil.isNotEmpty(AppConfig.sellingData.funProducts) && position < AppConfig.sellingData.funProducts.size()) {
            Product product = AppConfig.sellingData.funProducts.get(position);
            OperationLogger.getInstance().log(mainSellFragment.tag, "手动删除功能模式商品 MainSellFragment.onItemDel：", ProductDescUtil.describe(product), ", position=", Integer.valueOf(position), ", currentMode=", Integer.valueOf(mode), ", source=funListDelButton");
            AppConfig.sellingData.funProducts.remove(position);
            if (mode == 3) {
                // The deleted product is looked up in the full catalogue so only its tile is
                // refreshed, and only when the product fragment is the one on screen.
                int index = AppConfig.allProducts.indexOf(product);
                Logger.i("setProductSelectEvent index = " + index);
                if (index > -1 && mainSellFragment.currentFragment == mainSellFragment.productFragment) {
                    mainSellFragment.productFragment.refreshProduct(index);
                }
                mainSellFragment.checkAdapter.notifyDataSetChanged();
                int count = SaleCountUtil.count(AppConfig.sellingData.funProducts);
                // Shows counted quantity against checkTotal, for example "4/10".
                mainSellFragment.amountTv.setText(count + "/" + mainSellFragment.checkTotal);
                SaleCarHelper.removeProduct((MainActivity) mainSellFragment.requireActivity(), product);
            } else if (mode == 8) {
                mainSellFragment.labelAdapter.notifyDataSetChanged();
            } else {
                // Mode 9 also removes the product from the KitchenManager instance before taking
                // the shared refresh path for the other modes.
                if (mode == 9) {
                    KitchenManager.getInstance().remove(product);
                }
                mainSellFragment.funAdapter.notifyDataSetChanged();
                mainSellFragment.amountTv.setText(mainSellFragment.getString(R.string.subtotal_info, Integer.valueOf(AppConfig.sellingData.funProducts.size()), DecimalFormatUtil.format(AppConfig.sellingData.getFunAmount())));
                mainSellFragment.updateFunViews();
            }
        }
        // Runs even when no row was removed, resetting the main button text once the list is
        // empty. Mode 3 picks its text from zeroCheck and returns early.
        if (AppConfig.sellingData.funProducts.size() == 0) {
            if (mode == 3) {
                mainSellFragment.checkAdapter.notifyDataSetChanged();
                if (AppConfig.sellingData.zeroCheck) {
                    mainSellFragment.fun1Btn.setText(R.string.check_zero_car_empty);
                    return;
                } else {
                    mainSellFragment.fun1Btn.setText(R.string.check_car_empty);
                    return;
                }
            }
            if (mode == 7) {
                mainSellFragment.funAdapter.notifyDataSetChanged();
                mainSellFragment.fun1Btn.setText(R.string.discard_car_empty);
            } else if (mode == 8) {
                mainSellFragment.labelAdapter.notifyDataSetChanged();
                mainSellFragment.fun1Btn.setText(R.string.label_car_empty);
            } else if (mode == 5 || mode == 4 || mode == 9) {
                mainSellFragment.funAdapter.notifyDataSetChanged();
                mainSellFragment.fun1Btn.setText(R.string.flow_car_empty);
            }
        }
    }

    /**
     * Bridges the Kotlin callback from ProductActionHelper back into onItemDelete, so the retry
     * passes through the same guards again.
     */
    private Unit retryItemDelAfterAuth(Integer retryPosition) {
        onItemDelete(retryPosition);
        return null;
    }
}
