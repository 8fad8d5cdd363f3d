/*
 * Runs SellOutActivity on a 960x600 landscape configuration against a local cloud server with the
 * demo account signed in. Tests wait for the categories to load from the server, open a category,
 * and mark a product sold out through its detail dialog. They then check both the local
 * SyncCateDao row and the stock-out badge. Other tests check that a narrow portrait screen gets
 * one grid column, that a base URL with no listener shows the network error toast, and that a
 * product query failing after a good one empties the grid.
 */
package cn.valririo.www.valririo_pos_android_new.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import api.PayConstants;
import app.kds.ConfigStore;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import kitchen.SyncCateDao;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class SellOutActivityTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Robolectric lays out no RecyclerView children until a measure and layout pass, so the
     * 900x600 pass is forced before asking for the holder; if the position were not laid out, the
     * holder would be null and itemView would throw.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 900, 600);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsCategoriesAndProductsAndSetsAProductSoldOut() {
        SellOutActivity activity = Robolectric.buildActivity(SellOutActivity.class).setup().get();
        RecyclerView categories = activity.findViewById(R.id.category_rv);
        RecyclerView products = activity.findViewById(R.id.product_rv);
        // Waits for exactly three categories from the server data; row 1 is then expected to carry
        // the checked name.
        CloudTestSupport.await(() -> categories.getAdapter().getItemCount() == 3);
        assertEquals("川菜", ((TextView) row(categories, 1).findViewById(R.id.name_tv)).getText().toString());

        // Clicking the category loads its products, which are two in the server data.
        row(categories, 1).performClick();
        CloudTestSupport.await(() -> products.getAdapter().getItemCount() == 2);
        View first = row(products, 0);
        assertEquals("宫保鸡丁", ((TextView) first.findViewById(R.id.name_tv)).getText().toString());
        // The badge is GONE before the change, so the VISIBLE check at the end shows the update
        // reached the row.
        assertEquals(View.GONE, first.findViewById(R.id.stock_out_tv).getVisibility());

        first.performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        ((TextView) detail.findViewById(R.id.confirm_btn)).performClick();
        // The product count stays at 2 across the refresh, so the closed dialog is what marks that
        // the confirm was handled.
        CloudTestSupport.await(() -> !detail.isShowing() && products.getAdapter().getItemCount() == 2);

        // Product uid 101 is the one clicked; its local sellState is expected to become 1 after
        // the confirm.
        assertEquals(Integer.valueOf(1), SyncCateDao.INSTANCE.searchData("productUid=?", new String[]{"101"}).get(0).getSellState());
        assertEquals(View.VISIBLE, row(products, 0).findViewById(R.id.stock_out_tv).getVisibility());
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-port-mdpi")
    public void narrowScreenGetsOneColumn() {
        SellOutActivity activity = Robolectric.buildActivity(SellOutActivity.class).setup().get();
        RecyclerView products = activity.findViewById(R.id.product_rv);
        // At 320dp wide, the product grid is expected to use a single span.
        assertEquals(1, ((GridLayoutManager) products.getLayoutManager()).getSpanCount());
    }

    @Test
    public void unreachableCloudShowsTheNetworkError() {
        // Only the host changes and the port is kept, so the failure comes from the connection
        // itself and not from a malformed URL; reload makes PayConstants read the new setting.
        ConfigStore.put(PayConstants.BASE_URL_SETTING, cloud.getBaseUrl().replace("127.0.0.1", "127.0.0.2"));
        PayConstants.reload(); // nothing listens there: the replacement is on 127.0.0.1 only
        SellOutActivity activity = Robolectric.buildActivity(SellOutActivity.class).setup().get();
        CloudTestSupport.await(() -> activity.getString(R.string.net_error_str).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedProductQueryEmptiesTheShownGrid() {
        SellOutActivity activity = Robolectric.buildActivity(SellOutActivity.class).setup().get();
        RecyclerView categories = activity.findViewById(R.id.category_rv);
        RecyclerView products = activity.findViewById(R.id.product_rv);
        CloudTestSupport.await(() -> categories.getAdapter().getItemCount() == 3);
        row(categories, 1).performClick();
        CloudTestSupport.await(() -> products.getAdapter().getItemCount() == 2);
        // Runs 100 ms of main-looper work so the two views are attached before the child count is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, products.getChildCount());

        // Switches to the unreachable address only after the first category succeeded, so the
        // failure hits a query made while products are already shown.
        ConfigStore.put(PayConstants.BASE_URL_SETTING, cloud.getBaseUrl().replace("127.0.0.1", "127.0.0.2"));
        PayConstants.reload();
        row(categories, 0).performClick();
        CloudTestSupport.await(() -> activity.getString(R.string.net_error_str).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Zero children shows that the failed query cleared the previous products instead of
        // leaving the old grid in place.
        assertEquals(0, products.getChildCount());
    }
}
