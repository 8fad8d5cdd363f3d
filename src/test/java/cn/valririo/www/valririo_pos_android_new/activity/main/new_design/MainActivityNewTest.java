/*
 * Checks the category grid, sub-category bar, product list and menu row of MainActivityNew, using
 * products inserted straight into the reset LocalDatabase. The product helper stores each product
 * with a price of "20" and its category as JSON holding uid and name. In the first test the
 * categories come from a signed-in CloudServer session; in the second, CategoryConfig is reloaded
 * from the local rows before the activity is built.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.new_design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.valririo_pos_android_new.activity.dailySummary.NewDailyStatementActivity;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import config.CategoryConfig;
import kitchen.LocalDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {

    private static void product(long uid, String name, String category) {
        ContentValues row = new ContentValues();
        row.put("uid", uid);
        row.put("name", name);
        row.put("sellPrice", "20");
        row.put("sdkCategory", category);
        LocalDatabase.getDatabase().insert("product", null, row);
    }

    @Test
    public void theStoresCategoriesShowTheirSubCategoriesAndTheProductsUnderThem() throws Exception {
        // The database is reset before inserting so only these three products exist.
        LocalDatabase.reset();
        product(101, "宫保鸡丁", "{\"uid\":11,\"name\":\"川菜\"}");
        product(102, "鱼香肉丝", "{\"uid\":11,\"name\":\"川菜\"}");
        product(103, "酸梅汤", "{\"uid\":12,\"name\":\"饮品\"}");
        CloudServer cloud = CloudTestSupport.startCloud();
        try {
            CloudTestSupport.signedInAsDemo();
            MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
            GridView categories = activity.findViewById(R.id.ctg_gv);
            ListView products = activity.findViewById(R.id.product_lv);
            LinearLayout subCategories = activity.findViewById(R.id.sub_ctg_ll);
            // The grid fills asynchronously once the server replies, so the test waits for three
            // entries, with entry 1 titled "热菜".
            CloudTestSupport.await(() -> categories.getAdapter().getCount() == 3
                    && "热菜".equals(((TextView) categories.getAdapter().getView(1, null, categories)).getText().toString()));

            // Entry 1 shows its sub-category "川菜" (uid 11) in the bar and lists that category's
            // two products; entry 2 has no sub-categories, so the bar is hidden.
            categories.performItemClick(null, 1, 0);
            assertEquals(View.VISIBLE, subCategories.getVisibility());
            assertEquals("川菜", ((Button) subCategories.getChildAt(0)).getText().toString());
            assertEquals(2, products.getAdapter().getCount());
            categories.performItemClick(null, 2, 0);
            assertEquals(View.GONE, subCategories.getVisibility());
            // A product item is its name, two spaces, "售价：" and the price, here 20.
            assertEquals("酸梅汤  售价：20", products.getAdapter().getItem(0));
            assertEquals(1, products.getAdapter().getCount());
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it
            // running.
            cloud.stop();
        }
    }

    @Test
    public void categoriesFilterTheProductsAndMenusOpenTheirScreens() {
        LocalDatabase.reset();
        product(101, "宫保鸡丁", "{\"uid\":11,\"name\":\"川菜\"}");
        product(102, "鱼香肉丝", "{\"uid\":11,\"name\":\"川菜\"}");
        product(103, "酸梅汤", "{\"uid\":12,\"name\":\"饮品\"}");
        // Reloading builds the categories from the products just inserted; without it the grid
        // would use whatever CategoryConfig held before.
        CategoryConfig.reload();

        MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        GridView categories = activity.findViewById(R.id.ctg_gv);
        ListView products = activity.findViewById(R.id.product_lv);
        assertEquals(3, categories.getAdapter().getCount());
        // Before any category is chosen, all three products are listed.
        assertEquals(3, products.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_bar_ll_big).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_bar_rl_mini).getVisibility());

        categories.performItemClick(null, 2, 0);
        assertEquals(1, products.getAdapter().getCount());
        assertEquals("酸梅汤  售价：20", products.getAdapter().getItem(0));

        // Back after a category filter restores the full product list instead of leaving the
        // activity.
        activity.onBackPressed();
        assertEquals(3, products.getAdapter().getCount());

        RecyclerView menus = activity.findViewById(R.id.menu_rv);
        // The menu row gets a fixed 960x60 measure and layout so that its view holders exist
        // before they are clicked.
        menus.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        menus.layout(0, 0, 960, 60);
        assertEquals(4, menus.getAdapter().getItemCount());
        // Menu item 1 opens NewDailyStatementActivity and finishes the current activity.
        menus.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NewDailyStatementActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
