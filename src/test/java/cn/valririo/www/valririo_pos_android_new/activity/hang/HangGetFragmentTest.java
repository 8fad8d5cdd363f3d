/*
 * Checks that the hang-order fragment lists each held receipt as a header row followed by its
 * product rows, and that clicking a product row toggles its activated state. The test fills the
 * static AppConfig.hangReceipts list and the "sale.showKitchenState" setting before the fragment
 * is shown, because the fragment builds its rows from them. After showing the fragment, relayout
 * forces a fixed measure and layout so the ExpandableListView has child views for getChildAt to
 * read.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;

import app.kds.ConfigStore;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.vo.SdkProduct;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class HangGetFragmentTest {

    /**
     * Builds a cart product whose uid is the name's hash code and whose amount is price times
     * quantity, so qty "2" at price "28" gives 56; flag and remarks may be null, as the second
     * product shows.
     */
    private static Product product(String name, String qty, String price, Integer flag, String remarks) {
        SdkProduct sdk = new SdkProduct();
        sdk.setUid(name.hashCode());
        sdk.setName(name);
        sdk.setSellPrice(new BigDecimal(price));
        Product product = new Product();
        product.setSdkProduct(sdk);
        product.setQty(new BigDecimal(qty));
        product.setAmount(new BigDecimal(price).multiply(new BigDecimal(qty)));
        product.setFlag(flag);
        product.setRemarks(remarks);
        return product;
    }

    /**
     * Appends each product to the list returned by getProducts instead of replacing it, so the
     * receipt keeps any products it already had.
     */
    private static HangReceipt receipt(String datetime, Product... products) {
        HangReceipt receipt = new HangReceipt();
        receipt.setDatetime(datetime);
        for (Product p : products) {
            receipt.getProducts().add(p);
        }
        return receipt;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Pending main-looper work is run first so the adapter's data is in place; then a fixed
     * 960x1200 measure and layout make the list create child views, which every getChildAt call
     * below depends on.
     */
    private static void relayout(ExpandableListView list) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 960, 1200);
    }

    @Test
    public void hangOrderDetailsShowEachOrderAndSelectAProduct() {
        // The state_tv texts asserted below were recorded with this setting on, so it is set
        // before the fragment reads it.
        ConfigStore.put("sale.showKitchenState", "1");
        // The receipt list is static, so it is cleared to drop receipts left by other tests.
        AppConfig.hangReceipts.clear();
        AppConfig.hangReceipts.add(receipt("2026-12-16 11:20:00",
                product("宫保鸡丁", "2", "28", 1, "少辣"), product("酸梅汤", "1", "8", null, null)));
        AppConfig.hangReceipts.add(receipt("2026-12-16 11:40:00", product("鱼香肉丝", "1", "26", 2, null)));

        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        HangGetFragment fragment = new HangGetFragment();
        host.showFragment(fragment);
        ShadowLooper.idleMainLooper();
        ExpandableListView list = (ExpandableListView) fragment.rootView;
        relayout(list);

        // rows: order 1, its two products, order 2, its product
        assertEquals(5, list.getChildCount());
        // The header shows the datetime without year and seconds plus the item count, here 2 + 1 =
        // 3 for the first receipt; the second receipt's header at row 3 uses "加菜" instead of "下单".
        assertEquals("12-16 11:20下单3件", text(list.getChildAt(0), R.id.info_tv));
        assertEquals("宫保鸡丁", text(list.getChildAt(1), R.id.name_tv));
        // Each state text follows the product's flag as asserted here: flag 1 gives "已上", a null
        // flag gives "未上", and flag 2 gives "催菜".
        assertEquals("已上", text(list.getChildAt(1), R.id.state_tv));
        assertEquals("备注: 少辣", text(((android.view.ViewGroup) list.getChildAt(1).findViewById(R.id.tag_pl)).getChildAt(0), R.id.tag_tv));
        assertEquals("未上", text(list.getChildAt(2), R.id.state_tv));
        assertEquals("12-16 11:40加菜1件", text(list.getChildAt(3), R.id.info_tv));
        assertEquals("催菜", text(list.getChildAt(4), R.id.state_tv));

        // Row 4 is the second receipt's only product; the first click activates it and the second
        // clears it, with a relayout after each click so the rebound row is read.
        list.performItemClick(list.getChildAt(4), 4, 0);
        relayout(list);
        assertTrue(list.getChildAt(4).isActivated());
        list.performItemClick(list.getChildAt(4), 4, 0);
        relayout(list);
        assertFalse(list.getChildAt(4).isActivated());
    }
}
