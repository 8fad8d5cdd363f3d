package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangGetFragment;
import com.squareup.otto.Subscribe;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import api.PayConstants;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkUser;
import http.ApiCallback;
import http.ApiRequester;
import sell.SellingData;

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
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** The sale in progress. */
    public final SellingData sellingData = AppConfig.sellingData;
    /** Subsidy figures of the member at checkout; null when the member has no subsidy. */
    public CustomerAttachedInfo.SubsidyAmountStatitis customerSubsidyStatitis;
    /** At checkout: what is still to pay, and the part the subsidy pays. */
    public BigDecimal unpaidAmount = BigDecimal.ZERO;
    public BigDecimal subsidyAmount = BigDecimal.ZERO;
    /** The pay method chosen for the rest, if any. */
    public SdkCustomerPayMethod pendingPayMethod;
    /** Reason and note of the flow-out being recorded. */
    public String flowOutReason;
    public String flowOutNote;
    private SdkCustomer checkoutCustomer;

    static final String SUBSIDY_PATH = "pos/v1/customer/querySubsidyAmount";
    static final String CHECKOUT_PATH = "pos/v1/customer/subsidyCheckout";
    static final String CASH_FLOW_PATH = "pos/v1/cashFlow/save";

    /** Answer of a member's subsidy query. */
    interface SubsidyQuery {
        SdkCustomer getCustomer();

        void onSubsidyLoaded(CustomerAttachedInfo.SubsidyAmountStatitis statitis);
    }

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

    /** Asks the cloud for the subsidy figures of the query's member (none: null). */
    public void loadSubsidyAmount(SubsidyQuery query) {
        showLoading();
        Map<String, Object> params = new HashMap<>(PayConstants.commonParams);
        params.put("customerUid", query.getCustomer().getUid());
        cloud(SUBSIDY_PATH, params, CustomerAttachedInfo.SubsidyAmountStatitis.class,
                result -> query.onSubsidyLoaded((CustomerAttachedInfo.SubsidyAmountStatitis) result));
    }

    /** Checkout of the cart for a member: all is unpaid until the member's subsidy, read afresh, is applied. */
    public void startCustomerCheckout(SdkCustomer customer) {
        checkoutCustomer = customer;
        subsidyAmount = BigDecimal.ZERO;
        unpaidAmount = BigDecimal.ZERO;
        for (Product item : sellingData.ticket.items) {
            unpaidAmount = unpaidAmount.add(item.getAmount());
        }
        loadSubsidyAmount(new SubsidyDeductCallback(this, customer));
    }

    /** The subsidy pays the whole sale. */
    public void checkoutBySubsidy() {
        checkout(checkoutCustomer, null);
    }

    /** The subsidy pays its part, the chosen pay method the rest. */
    public void continuePayWithMethod(SdkCustomer customer) {
        sellingData.uid = DecimalFormatUtil.generateUid();
        checkout(customer, pendingPayMethod);
    }

    /** The cashier chooses how the rest is paid among the account's pay methods. */
    public void showPayMethods(SdkCustomer customer) {
        List<SdkCustomerPayMethod> methods = AppConfig.getCustomerPayMethods();
        String[] names = new String[methods.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = methods.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle(getString(R.string.pay_unpaid, DecimalFormatUtil.formatAmount(unpaidAmount)))
                .setItems(names, (dialog, which) -> {
                    pendingPayMethod = methods.get(which);
                    continuePayWithMethod(customer);
                }).show();
    }

    /** The cloud books the sale as a ticket of the member, the subsidy part taken from its balance. */
    private void checkout(SdkCustomer customer, SdkCustomerPayMethod method) {
        showLoading();
        Map<String, Object> params = new HashMap<>(PayConstants.commonParams);
        params.put("customerUid", customer.getUid());
        params.put("saleUid", sellingData.uid);
        params.put("subsidyAmount", subsidyAmount);
        params.put("payAmount", method == null ? BigDecimal.ZERO : unpaidAmount);
        params.put("payMethodCode", method == null ? null : method.getCode());
        params.put("items", items(sellingData.ticket.items));
        cloud(CHECKOUT_PATH, params, Object.class, result -> {
            dismissLoading();
            sellingData.groupProducts.clear();
            sellingData.ticket.items.clear();
            pendingPayMethod = null;
            showToast(R.string.checkout_success);
            if (currentFragment instanceof MainSellFragment) {
                ((MainSellFragment) currentFragment).refreshSale(tag + " checkout");
            }
        });
    }

    /** Records a flow of the sale [uid] with the function list's products in the cloud's books. */
    public void saveCashFlow(Boolean out, SdkUser user, String flowType, String tag, BigDecimal amount, Long uid, Integer type,
                             Boolean returned, String reason, String note) {
        showLoading();
        Map<String, Object> params = new HashMap<>(PayConstants.commonParams);
        params.put("uid", uid);
        params.put("out", out);
        params.put("operator", user == null ? null : user.getAccount());
        params.put("flowType", flowType);
        params.put("amount", amount);
        params.put("type", type);
        params.put("returned", returned);
        params.put("reason", reason);
        params.put("note", note);
        params.put("items", items(sellingData.funProducts));
        Logger.i(tag + " saveCashFlow " + flowType + " uid=" + uid);
        cloud(CASH_FLOW_PATH, params, Object.class, result -> {
            dismissLoading();
            sellingData.funProducts.clear();
            showToast(R.string.cash_flow_saved);
            if (currentFragment instanceof MainSellFragment) {
                ((MainSellFragment) currentFragment).updateFunViews();
            }
        });
    }

    private static List<Map<String, Object>> items(List<Product> products) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Product product : products) {
            Map<String, Object> item = new HashMap<>();
            item.put("productUid", product.getSdkProduct().getUid());
            item.put("name", product.getSdkProduct().getName());
            item.put("qty", product.getQty());
            item.put("amount", product.getAmount());
            items.add(item);
        }
        return items;
    }

    /** A cloud request of this screen: its result to [onResult]; a refusal or failure ends the loading with its message. */
    private void cloud(String path, Map<String, Object> params, Class<?> resultClass, Consumer<Object> onResult) {
        ApiRequester.request(PayConstants.buildUrl(path), this, params, resultClass, tag + path, new ApiCallback() {
            @Override
            public void success(ApiRespondData<?> data) {
                if (data.isSuccess()) {
                    onResult.accept(data.getResult());
                } else {
                    error(data);
                }
            }

            @Override
            public void error(ApiRespondData<?> data) {
                dismissLoading();
                showToast(data.getAllErrorMessage());
            }
        });
    }

    /** An item of the group line at [position] was tapped (the cart's group rows). */
    public void onSubProductClick(Product product, int subPosition, String groupName, int position, int flag) {
        new ProductActionHandler(this).handleSubProduct(product, subPosition, groupName, position, flag);
    }
}
