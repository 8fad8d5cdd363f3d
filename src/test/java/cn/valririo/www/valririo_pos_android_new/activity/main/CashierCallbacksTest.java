/*
 * Builds the callbacks and tasks that MainActivity hands out and calls them directly: member
 * checkout with subsidy, a cashier-authorised flow-out, hang replies, notice dialogs and stock
 * sync. setUp starts a CloudServer, signs in as demo, and clears the static hang receipts and
 * selling data, setting mode 0, before MainActivity is built, because these statics persist
 * between tests. Effects on the server side are checked with cloudRow, which reads the rows stored
 * for the demo account.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.kds.ConfigStore;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import com.google.gson.JsonObject;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangGetFragment;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.vo.HangPaymentInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class CashierCallbacksTest {
    private MainActivity activity;
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        AppConfig.hangReceipts.clear();
        AppConfig.sellingData.mode = 0;
        AppConfig.sellingData.groupProducts.clear();
        AppConfig.sellingData.ticket.items.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private static Product product(long uid, String name, String price) {
        SdkProduct sdk = new SdkProduct();
        sdk.setUid(uid);
        sdk.setName(name);
        sdk.setSellPrice(new BigDecimal(price));
        Product product = new Product();
        product.setSdkProduct(sdk);
        product.setQty(BigDecimal.ONE);
        return product;
    }

    private static SdkCustomer member(long uid) {
        SdkCustomer customer = new SdkCustomer();
        customer.setUid(uid);
        return customer;
    }

    /**
     * Picks a stored row by table name and position in the server's data for the demo account, so
     * each assertion depends on row order in that data.
     */
    private JsonObject cloudRow(String table, int index) {
        return cloud.accountData("demo").getAsJsonArray(table).get(index).getAsJsonObject();
    }

    @Test
    public void memberCartWithinItsSubsidyIsPaidBySubsidy() {
        // An empty product list stops the checkout with a toast and sends nothing to the server.
        new CustomerProductsCallback(activity, member(401)).onProductsLoaded(new ArrayList<>());
        ShadowLooper.idleMainLooper();
        assertEquals("请先添加商品", ShadowToast.getTextOfLatestToast());

        AppConfig.sellingData.addProduct(product(101, "宫保鸡丁", "28"));
        new CustomerProductsCallback(activity, member(401)).onProductsLoaded(new ArrayList<>(AppConfig.sellingData.ticket.items));
        CloudTestSupport.await(() -> "结账成功".equals(ShadowToast.getTextOfLatestToast()));
        // Member 401's subsidy covers the whole 28 cart, so unpaid is 0 and the cart is emptied; a
        // remaining subsidy of 72 afterwards means 100 beforehand (72 + 28).
        assertEquals(0, new BigDecimal("28").compareTo(activity.subsidyAmount));
        assertEquals(0, activity.unpaidAmount.signum());
        assertTrue(AppConfig.sellingData.ticket.items.isEmpty());
        assertEquals(72, cloudRow("customers", 0).get("remainsSubsidyAmount").getAsInt());
        assertEquals(28, cloudRow("tickets", 2).get("subsidyAmount").getAsInt());
    }

    @Test
    public void memberCartOfExactlyItsSubsidyIsPaidBySubsidy() {
        AppConfig.sellingData.addProduct(product(102, "酸梅汤", "10"));
        // Member 402's cart of 10 equals the subsidy, so it is paid fully and the remaining
        // subsidy drops to exactly 0.
        new CustomerProductsCallback(activity, member(402)).onProductsLoaded(new ArrayList<>(AppConfig.sellingData.ticket.items));
        CloudTestSupport.await(() -> "结账成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cloudRow("customers", 1).get("remainsSubsidyAmount").getAsInt());
    }

    @Test
    public void memberSubsidyPaysItsPartAndTheChosenMethodTheRest() {
        // With one pay method configured, member 402's subsidy of 10 covers only part of the 28
        // cart, leaving 18 unpaid; a dialog listing the method opens, and choosing it pays the 18.
        ConfigStore.put("customerPayMethods", "[{\"code\":1,\"name\":\"现金\"}]");
        AppConfig.sellingData.addProduct(product(101, "宫保鸡丁", "28"));
        new CustomerProductsCallback(activity, member(402)).onProductsLoaded(new ArrayList<>(AppConfig.sellingData.ticket.items));
        CloudTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(0, new BigDecimal("10").compareTo(activity.subsidyAmount));
        assertEquals(0, new BigDecimal("18").compareTo(activity.unpaidAmount));

        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        CloudTestSupport.await(() -> "结账成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cloudRow("customers", 1).get("remainsSubsidyAmount").getAsInt());
        assertEquals(18, cloudRow("tickets", 2).get("payAmount").getAsInt());
    }

    @Test
    public void flowOutAuthorisedByCashierSavesTheFlow() {
        AppConfig.sellingData.mode = 4;
        AppConfig.sellingData.funProducts.add(product(103, "酸梅汤", "8"));
        // The flow's operator is taken from the login user, so setting it to the demo account
        // makes "operator" read "demo".
        AppConfig.loginUser = AppConfig.loginAccount;
        // The reason and note are set on the activity before the callback runs, because the
        // callback reads them there when it saves the flow.
        activity.flowOutReason = "调拨";
        activity.flowOutNote = "送分店";
        new FlowOutCashierAuthCallback(activity, "flowOut", 4).onCashierSelected(null);
        CloudTestSupport.await(() -> "流水已保存".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppConfig.sellingData.funProducts.isEmpty());
        JsonObject flow = cloudRow("cashFlows", 0);
        assertEquals("调拨", flow.get("reason").getAsString());
        assertEquals("demo", flow.get("operator").getAsString());
        assertEquals(103, flow.getAsJsonArray("items").get(0).getAsJsonObject().get("productUid").getAsInt());
    }

    /**
     * Idles the looper for 100 ms so the delayed WarningDialogFragment is shown, then presses its
     * confirm view and runs whatever the confirmation posts.
     */
    private void confirmNotice() {
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment");
        notice.getView().findViewById(R.id.warning_confirm_tv).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hangRepliesShowTheirOutcome() {
        // The tasks run synchronously through run(), so each toast can be checked straight away.
        // Type 0 with id 112233 shows success; type 0 with "repeat" names the current markNo; type
        // 2 shows its own message text.
        new ClientHangEventTask(activity, new HangEvent(0, 112233, null, null)).run();
        assertEquals("挂单成功", ShadowToast.getTextOfLatestToast());
        AppConfig.sellingData.markNo = "A12";
        new ClientHangEventTask(activity, new HangEvent(0, 0, "repeat", null)).run();
        assertEquals("牌号A12已被使用", ShadowToast.getTextOfLatestToast());
        new ClientHangEventTask(activity, new HangEvent(2, 0, "桌台已结账", null)).run();
        assertEquals("桌台已结账", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selfOrderPaidNoticeOpensTheHangOrdersAndCashierHangsTheCart() {
        SdkProduct sdk = new SdkProduct();
        sdk.setName("宫保鸡丁");
        sdk.setSellPrice(new BigDecimal("28"));
        Product product = new Product();
        product.setSdkProduct(sdk);
        product.setQty(BigDecimal.ONE);
        AppConfig.sellingData.addProduct(product);
        // Hanging with no cashier chosen moves the cart into one new hang receipt and empties
        // groupProducts.
        new HangCashierAuthCallback(activity, "hang", 0).onCashierSelected(null);
        assertEquals(1, AppConfig.hangReceipts.size());
        assertTrue(AppConfig.sellingData.groupProducts.isEmpty());

        HangReceipt receipt = AppConfig.hangReceipts.get(0);
        SdkRestaurantTable table = new SdkRestaurantTable();
        table.setName("A1");
        receipt.getSdkRestaurantTables().add(table);
        ConfigStore.put("sale.selfOrderPayNotice", "1");
        // With "sale.selfOrderPayNotice" on, a type 8 event carrying payment info for this
        // receipt's uid shows a notice; confirming it switches the current fragment to
        // HangGetFragment.
        new ClientHangEventTask(activity, new HangEvent(8, 112233, null, new HangPaymentInfo(new BigDecimal("28"), receipt.getUid()))).run();
        confirmNotice();
        assertTrue(activity.currentFragment instanceof HangGetFragment);
    }

    @Test
    public void takeoutNoticeShowsTheOrder() {
        // The order is parsed from JSON that holds only orderNo, and the notice message shows that
        // number.
        ProductOrderAndItems order = new Gson().fromJson("{\"orderNo\":\"T7001\"}", ProductOrderAndItems.class);
        new TakeoutDowngradeTask(activity, order).run();
        confirmNotice();
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment");
        assertEquals("T7001", ((android.widget.TextView) shown.getView().findViewById(R.id.warning_message_tv)).getText().toString());
    }

    @Test
    public void stockSyncUpdatesTheCachedProduct() {
        SdkProduct sdk = new SdkProduct();
        sdk.setUid(101);
        sdk.setStock(new BigDecimal("-2"));
        Product product = new Product();
        product.setSdkProduct(sdk);
        AppConfig.cachedProducts.clear();
        AppConfig.cachedProducts.add(product);
        activity.syncingStockProductUids.add(101L);
        // The reply also lists product 102, so the callback has to pick the entry whose productUid
        // matches 101.
        ArrayList<ProductStock> stocks = new Gson().fromJson("[{\"productUid\":102,\"stock\":9},{\"productUid\":101,\"stock\":15}]",
                new TypeToken<ArrayList<ProductStock>>() { }.getType());
        new NegativeStockSyncCallback(activity, 101L, product).invoke(stocks, null);
        // The cached stock of -2 is replaced by the 15 from the matching entry, and 101 is removed
        // from the set of uids being synced.
        assertEquals(0, new BigDecimal("15").compareTo(sdk.getStock()));
        assertTrue(activity.syncingStockProductUids.isEmpty());
    }
}
