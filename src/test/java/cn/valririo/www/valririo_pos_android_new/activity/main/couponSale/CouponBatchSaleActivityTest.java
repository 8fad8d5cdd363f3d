/*
 * Sells a batch of coupons through CouponBatchSaleActivity against a local CloudServer. The test
 * picks a coupon type from the PopCouponSelector dialog, searches a number range, deselects one
 * row and sells the rest. setUp clears ClickUtil's click times through reflection, and click moves
 * the clock on by a second before each tap, so the fast-click guard accepts every tap. Server
 * replies are awaited before the lists are read.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.couponSale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

@RunWith(RobolectricTestRunner.class)
public class CouponBatchSaleActivityTest {
    private CloudServer cloud;
    private CouponBatchSaleActivity activity;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        java.lang.reflect.Field clicks = cn.valririo.www.util.ClickUtil.class.getDeclaredField("LAST_CLICK_TIMES");
        clicks.setAccessible(true);
        ((java.util.Map<?, ?>) clicks.get(null)).clear();
        activity = Robolectric.buildActivity(CouponBatchSaleActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Main-looper work is run after the click so that dialogs and list updates posted by the click
     * are in place before the assertions.
     */
    private void click(int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the fast-click guard
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String subtotal() {
        return ((TextView) activity.findViewById(R.id.coupon_selected_subtotal_tv)).getText().toString();
    }

    @Test
    public void couponBatchIsFoundSelectedAndSold() {
        click(R.id.coupon_tv);
        PopCouponSelector selector = (PopCouponSelector) activity.getSupportFragmentManager().findFragmentByTag("PopCouponSelector");
        assertNotNull(selector);
        ListView types = selector.getView().findViewById(R.id.coupon_type_lv);
        // The type list fills asynchronously from the server, so the test waits for its single
        // entry before choosing it.
        CloudTestSupport.await(() -> types.getAdapter().getCount() == 1);
        types.performItemClick(null, 0, 0);
        assertEquals("50元代金券 售价", ((TextView) activity.findViewById(R.id.coupon_tv)).getText().toString());

        ((EditText) activity.findViewById(R.id.start_coupon_no_et)).setText("0001");
        ((EditText) activity.findViewById(R.id.end_coupon_no_et)).setText("003");
        click(R.id.search_btn);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SimpleWarningDialogFragment"));

        ((EditText) activity.findViewById(R.id.end_coupon_no_et)).setText("0003");
        click(R.id.search_btn);
        RecyclerView rows = activity.findViewById(R.id.coupon_rv);
        CloudTestSupport.await(() -> rows.getAdapter().getItemCount() == 3);
        // Three coupons come to 135.00, which is 45.00 each; clicking row 1 deselects it, leaving
        // 2 coupons at 90.00.
        assertEquals("共3件，合计¥135.00", subtotal());

        // The RecyclerView gets a fixed measure and layout so that
        // findViewHolderForAdapterPosition has view holders to return.
        rows.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 960, 600);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("共2件，合计¥90.00", subtotal());

        // Only the selected coupons are sold, so the toast reports the 90.00 subtotal.
        click(R.id.next_btn);
        CloudTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("售券成功，收款¥90.00", ShadowToast.getTextOfLatestToast());
    }
}
