/*
 * Taps the delete control on cart rows of MainSellFragment and checks how the removal depends on
 * the selling mode: normal mode takes one off the quantity and then removes the line, mode 1 asks
 * for authorisation first, a line with flag 1 asks for confirmation first, and mode 7 deletes from
 * the function product list. setUp clears ClickUtil's static click times and the shared cart
 * lists. Each tap first moves the clock on by a second so the fast-click guard accepts it.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.math.BigDecimal;
import java.time.Duration;

import cloudstub.CloudTestSupport;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.vo.SdkProduct;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SaleItemActionListenerTest {
    private MainActivity activity;
    private MainSellFragment sell;

    private static Product product(String name, String qty) {
        SdkProduct sdk = new SdkProduct();
        sdk.setUid(name.hashCode());
        sdk.setName(name);
        sdk.setSellPrice(new BigDecimal("10"));
        sdk.setMiniQty(BigDecimal.ONE);
        Product product = new Product();
        product.setSdkProduct(sdk);
        product.setQty(new BigDecimal(qty));
        return product;
    }

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.signedInAsDemo();
        // ClickUtil keeps its last click times in a private static map, so it is cleared through
        // reflection; otherwise clicks from earlier tests could make this test's first tap be
        // ignored.
        java.lang.reflect.Field clicks = cn.valririo.www.util.ClickUtil.class.getDeclaredField("LAST_CLICK_TIMES");
        clicks.setAccessible(true);
        ((java.util.Map<?, ?>) clicks.get(null)).clear();
        AppConfig.sellingData.groupProducts.clear();
        AppConfig.sellingData.ticket.items.clear();
        AppConfig.sellingData.funProducts.clear();
    }

    /**
     * The mode is set before the activity is built because the sell fragment reads it when it is
     * created.
     */
    private void open(int mode) {
        AppConfig.sellingData.mode = mode;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sell = (MainSellFragment) activity.currentFragment;
    }

    /** Taps the delete button of cart row [position]. */
    private void delete(int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the fast-click guard
        ListView list = sell.rootView.findViewById(R.id.sale_lv);
        View row = list.getAdapter().getView(position, null, list);
        // A row from saleAdapter has its delete button under del_ib; a row from any other adapter,
        // such as the mode 7 function list, has it under del_iv.
        row.findViewById(sell.saleAdapter == list.getAdapter() ? R.id.del_ib : R.id.del_iv).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A dialog may be attached to the fragment's child manager or to the activity's manager, so
     * both are searched, and the assertion fails naming the tag if neither has it.
     */
    private DialogFragment dialog(String tag) {
        DialogFragment dialog = (DialogFragment) sell.getChildFragmentManager().findFragmentByTag(tag);
        if (dialog == null) {
            dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        }
        assertNotNull(tag, dialog);
        return dialog;
    }

    @Test
    public void deleteDecreasesALineThenRemovesIt() {
        AppConfig.sellingData.addProduct(product("宫保鸡丁", "2"));
        AppConfig.sellingData.addProduct(product("酸梅汤", "1"));
        open(0);

        // A line of qty 2 at price 10 drops to qty 1 with amount 10; deleting it again removes the
        // line and leaves the other product.
        delete(0);
        assertEquals(0, new BigDecimal("1").compareTo(AppConfig.sellingData.groupProducts.get(0).getMainProduct().getQty()));
        assertEquals(0, new BigDecimal("10").compareTo(AppConfig.sellingData.groupProducts.get(0).getMainProduct().getAmount()));
        delete(0);
        assertEquals(1, AppConfig.sellingData.groupProducts.size());
        assertEquals("酸梅汤", AppConfig.sellingData.groupProducts.get(0).getMainProduct().getSdkProduct().getName());
    }

    @Test
    public void modeOneNeedsAuthorisationAndAServedLineAConfirmation() {
        AppConfig.sellingData.addProduct(product("酸梅汤", "1"));
        open(1);
        // In mode 1 a delete only opens AuthDialogFragment; the line is removed after the password
        // is entered and confirmed.
        delete(0);
        assertEquals(1, AppConfig.sellingData.groupProducts.size());
        DialogFragment auth = dialog("AuthDialogFragment");
        ((EditText) auth.getView().findViewById(R.id.auth_password_et)).setText("123456");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the manager types
        auth.getView().findViewById(R.id.picker_confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, AppConfig.sellingData.groupProducts.size());

        // Back in mode 0, a line with flag 1 is kept until the WarningDialogFragment is confirmed.
        AppConfig.sellingData.mode = 0;
        Product served = product("鱼香肉丝", "1");
        served.setFlag(1);
        AppConfig.sellingData.addProduct(served);
        delete(0);
        assertEquals(1, AppConfig.sellingData.groupProducts.size());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog("WarningDialogFragment").getView().findViewById(R.id.warning_confirm_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, AppConfig.sellingData.groupProducts.size());
    }

    @Test
    public void functionListDeleteRestoresTheEmptyButtonText() {
        Product loss = product("酸梅汤", "1");
        AppConfig.sellingData.funProducts.add(loss);
        open(7);
        // Deleting the only function product empties funProducts and puts the fun1 button back to
        // its plain "报损" text.
        delete(0);
        assertEquals(0, AppConfig.sellingData.funProducts.size());
        assertEquals("报损", ((Button) sell.rootView.findViewById(R.id.fun1_btn)).getText().toString());
    }
}
