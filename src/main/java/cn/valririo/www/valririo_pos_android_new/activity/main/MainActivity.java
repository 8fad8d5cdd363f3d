package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import logging.Logger;
import config.AppConfig;
import app.sale.adapter.ProductActionHandler;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangGetFragment;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The POS cashier screen: the cart (sell fragment) in its content. */
public class MainActivity extends BaseActivity {
    FrameLayout contentLayout;
    NetworkImageView bgIv;
    TextView percentTv;
    LinearLayout llProgress;
    TextView percent;
    public BaseFragment currentFragment;
    public NoticePopup noticePopup;
    /** Products whose stock sync is under way. */
    public final Set<Long> syncingStockProductUids = new HashSet<>();
    private final Map<String, LoadingEvent> loadingResults = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_main);
        new MainActivity_ViewBinding(this, getWindow().getDecorView());
        noticePopup = new NoticePopup(this);
        MainSellFragment sellFragment = new MainSellFragment();
        currentFragment = sellFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_ll, sellFragment).commitNow();
    }

    @Subscribe
    @Override
    public void onLoadingEvent(LoadingEvent event) {
        loadingResults.put(event.getTag(), event);
    }

    /** Shows the outcome of the request [tag]: its message. */
    public void showLoadingResult(String tag) {
        LoadingEvent event = loadingResults.remove(tag);
        if (event != null && event.getMsg() != null) {
            showToast(event.getMsg());
        }
    }

    /** The hang orders, e.g. after a self-order was paid. */
    public void onSelfOrderPaid() {
        HangGetFragment hangs = new HangGetFragment();
        currentFragment = hangs;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_ll, hangs).commitNow();
    }

    /** Shows a take-out order that came in while the take-out service was down. */
    public void showTakeoutOrder(String orderNo) {
        WarningDialogFragment.newInstance(getString(R.string.takeout_order), orderNo).show(this);
    }

    /** Hangs the cart (type 0) or adds it to the last hang order (type 2), for the chosen cashier. */
    public void hangWithCashier(String tag, int type, long cashierUid) {
        if (type == 2 && !AppConfig.hangReceipts.isEmpty()) {
            AppConfig.hangReceipts.get(AppConfig.hangReceipts.size() - 1).getProducts().addAll(AppConfig.sellingData.ticket.items);
        } else {
            HangReceipt receipt = new HangReceipt();
            receipt.setUid(System.currentTimeMillis());
            receipt.setDatetime(DateUtil.getNowDateTime());
            receipt.setProducts(new ArrayList<>(AppConfig.sellingData.ticket.items));
            AppConfig.hangReceipts.add(receipt);
        }
        Logger.i(tag + " hang type=" + type + " cashier=" + cashierUid);
        AppConfig.sellingData.groupProducts.clear();
        AppConfig.sellingData.ticket.items.clear();
        if (currentFragment instanceof MainSellFragment) {
            ((MainSellFragment) currentFragment).refreshSale(tag + " hang");
        }
    }

    /** Cart actions wait while the screen is not in use (closing or in the background). */
    public boolean isBlocked(String caller) {
        boolean blocked = !isActive() || !isForeground();
        if (blocked) {
            Logger.i(caller + " blocked");
        }
        return blocked;
    }

    /** An item of the group line at [position] was tapped (the cart's group rows). */
    public void onSubProductClick(Product product, int subPosition, String groupName, int position, int flag) {
        new ProductActionHandler(this).handleSubProduct(product, subPosition, groupName, position, flag);
    }
}
