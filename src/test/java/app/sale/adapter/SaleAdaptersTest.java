/*
 * Drives the POS cart adapters inside a Robolectric MainActivity, in two ways: the sell screen's
 * cart list, reached through MainSellFragment, and a SaleListAdapter built directly. Each test
 * fills the static AppConfig.sellingData before open() creates the activity. It then inflates rows
 * with getView and checks texts, visibilities and the warning dialog that a tapped group item
 * opens. Setup clears that static selling state and the click guard's timestamps so no test sees
 * another's cart or clicks. Each tap advances the shadow clock and idles the main looper so that
 * handlers and UI updates run before the asserts.
 */
package app.sale.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloudstub.CloudTestSupport;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;
import config.AppConfig;

/** The POS cart adapters: the sell screen's lines (SaleProductAdapter) and the sale list (SaleListAdapter). */
@RunWith(RobolectricTestRunner.class)
public class SaleAdaptersTest {
    private MainActivity activity;
    private ListView parent;

    /**
     * Every product sells at 10 with a minimum quantity of 1. The uid is the name's hash, so two
     * products with the same name share a uid.
     */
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

    /**
     * Builds a tag with a current value, an original value and a selected count.
     */
    private static SdkProductAttribute tag(String name, String value, String originalValue, long selectedQty) {
        SdkProductAttribute tag = new SdkProductAttribute();
        tag.setAttributeName(name);
        tag.setAttributeValue(value);
        tag.setOriginalAttributeValue(originalValue);
        tag.setSelectedQty(selectedQty);
        return tag;
    }

    /** A set meal line of [items] at 50, sold for 45. */
    private static GroupProduct group(String name, String type, Product... items) {
        GroupProduct group = new GroupProduct();
        group.setGroupName(name);
        group.setGroupType(type);
        group.setGroupOriginalPrice(new BigDecimal("50"));
        group.setGroupSubtotal(new BigDecimal("45"));
        group.getGroupProducts().addAll(Arrays.asList(items));
        return group;
    }

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.signedInAsDemo();
        // LAST_CLICK_TIMES is a private static map in ClickUtil, and clearing it by reflection
        // keeps click times from an earlier test from throttling taps in this one.
        java.lang.reflect.Field clicks = cn.valririo.www.util.ClickUtil.class.getDeclaredField("LAST_CLICK_TIMES");
        clicks.setAccessible(true);
        ((java.util.Map<?, ?>) clicks.get(null)).clear();
        // sellingData is static and outlives each test, so every field the tests touch is reset
        // here.
        AppConfig.sellingData.mode = 0;
        AppConfig.sellingData.changeListener = null; // the last test's screen
        AppConfig.sellingData.groupProducts.clear();
        AppConfig.sellingData.ticket.items.clear();
    }

    private void open() {
        // Every test fills sellingData before calling this.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This bare ListView serves only as the parent argument passed to SaleListAdapter.getView.
        parent = new ListView(activity);
    }

    private ListView cart() {
        // Returns the sale_lv list of the fragment the activity currently shows, cast to
        // MainSellFragment.
        return ((MainSellFragment) activity.currentFragment).rootView.findViewById(R.id.sale_lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the fast-click guard
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tapItem(ListView list, int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // performItemClick needs a row view, so a fresh one is inflated from the list's own
        // adapter, and the position is passed as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private DialogFragment warning() {
        // Returns null when no warning dialog has been shown, which is what the promotion-group
        // tap asserts.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment");
    }

    @Test
    public void cartLineDeleteShowsTheDecreaseThenDropsTheLine() {
        AppConfig.sellingData.addProduct(product("宫保鸡丁", "2"));
        open();
        View row = cart().getAdapter().getView(0, null, cart());
        assertEquals("2", text(row, R.id.plu_num_tv));

        // Deleting from quantity 2 leaves 1, and the subtotal becomes 1 × 10 = ¥10.00.
        tap(row.findViewById(R.id.del_ib));
        // A fresh row is inflated to read the updated line.
        row = cart().getAdapter().getView(0, null, cart());
        assertEquals("1", text(row, R.id.plu_num_tv));
        assertEquals("小计: ¥10.00", text(row, R.id.subtotal_tv));

        // At quantity 1 the delete removes the whole line, leaving the adapter empty.
        tap(row.findViewById(R.id.del_ib));
        assertEquals(0, cart().getAdapter().getCount());
    }

    @Test
    public void cartGroupLineListsItsItemsAndATappedItemOpens() {
        Product cola = product("可乐", "2");
        cola.setRemarks("去冰");
        AppConfig.sellingData.groupProducts.add(group("双人套餐", "COMBO", product("汉堡", "1"), cola));
        open();
        View row = cart().getAdapter().getView(0, null, cart());
        assertEquals("双人套餐", text(row, R.id.plu_name_tv));
        // The row shows the original price of 50, not the subtotal of 45 set in group().
        assertEquals("¥50.00", text(row, R.id.price_tv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.subtotal_ll).getVisibility());
        ListView items = row.findViewById(R.id.group_product_ls);
        // Position 1 is the cola, whose remark appears in the nested list's tag text.
        assertEquals("去冰", text(items.getAdapter().getView(1, null, items), R.id.tag_tv));

        tapItem(items, 1);
        assertEquals("双人套餐", warning().requireArguments().getString("title"));
        // The message is the name, then × and the quantity, then the remark on a new line.
        assertEquals("可乐 ×2\n去冰", warning().requireArguments().getString("message"));
    }

    @Test
    public void cartRemarkLineShowsTagPriceChangesUserRemarkAndBatches() {
        Product noodles = product("牛肉面", "1");
        noodles.setTags(new ArrayList<>(Arrays.asList(tag("加蛋", "3", "5", 2), tag("大份", "7", "5", 1))));
        noodles.setRemarks("打包");
        SdkProductBatch.ProductBatch batch = new SdkProductBatch.ProductBatch();
        batch.setBatchNo("B01");
        SdkProductBatch productBatch = new SdkProductBatch();
        productBatch.setProductBatch(batch);
        // The same batch is added twice and B01 prints twice, so batches are not merged.
        noodles.setProductBatches(new ArrayList<>(Arrays.asList(productBatch, productBatch)));
        AppConfig.sellingData.addProduct(noodles);
        open();
        View row = cart().getAdapter().getView(0, null, cart());
        // 加蛋 has value 3 against original 5, shown as 5.00-2, and count 2 adds X2. 大份 has 7
        // against 5, shown as +2, and count 1 adds nothing. The remark follows after a comma and a
        // space, and the batches go on their own line.
        assertEquals("加蛋(5.00-2)X2,大份(5.00+2), 打包\n批次:B01,B01", text(row, R.id.tag_tv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tag_ll).getVisibility());
    }

    @Test
    public void saleListBindsChipsGuidersRemarkAndARecycledGroupRowDropsThem() {
        Product tea = product("奶茶", "1");
        tea.setTags(new ArrayList<>(Arrays.asList(tag("珍珠", "2", "2", 2))));
        SdkGuider guider = new SdkGuider();
        guider.setName("小王");
        tea.setSdkGuiders(new ArrayList<>(Arrays.asList(guider)));
        tea.setRemarks("少糖");
        tea.setDiscountTypes(new ArrayList<>(Arrays.asList(DiscountType.PROMOTION_COMBO)));
        tea.setAmount(new BigDecimal("8"));
        // A single product wrapped as its own group line comes first, then a combo group.
        AppConfig.sellingData.groupProducts.add(new GroupProduct(tea));
        AppConfig.sellingData.groupProducts.add(group("下午茶", "COMBO", product("蛋糕", "1")));
        open();
        // The adapter is built directly so that getView can be given a chosen convertView.
        SaleListAdapter adapter = new SaleListAdapter(activity);

        View row = adapter.getView(0, null, parent);
        // Value and original are both 2 here, which gives 珍珠(2)X2.
        assertEquals("珍珠(2)X2", ((TextView) ((PredicateLayout) row.findViewById(R.id.tag_pl)).getChildAt(0)).getText().toString());
        assertEquals("小王", ((TextView) ((PredicateLayout) row.findViewById(R.id.guider_pl)).getChildAt(0)).getText().toString());
        assertEquals("备注：少糖", text(row, R.id.remark_tv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.promotion_tv).getVisibility());
        // With a promotion discount and the amount set to 8, the row shows the promotion label and
        // the original ¥10, and hides the subtotal.
        assertEquals("¥10", text(row, R.id.original_price_tv));
        assertEquals(View.GONE, row.findViewById(R.id.subtotal_tv).getVisibility());

        // The first row is handed back as convertView for the group at position 1, so the same
        // view object is checked again.
        adapter.getView(1, row, parent);
        assertEquals("下午茶", text(row, R.id.plu_name_tv));
        // The reused row hides the tea's chips, guider and remark, none of which the group line
        // has.
        assertEquals(View.GONE, row.findViewById(R.id.tag_pl).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.guider_pl).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.remark_tv).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.subtotal_tv).getVisibility());
    }

    @Test
    public void saleListDeleteReportsTheRowAndOnlyNonPromotionGroupItemsOpen() {
        // The PROMOTION_GROUP sits at position 0 and the COMBO at position 1.
        AppConfig.sellingData.groupProducts.add(group("满减组合", "PROMOTION_GROUP", product("薯条", "1")));
        AppConfig.sellingData.groupProducts.add(group("儿童套餐", "COMBO", product("鸡块", "1")));
        open();
        SaleListAdapter adapter = new SaleListAdapter(activity);
        List<Integer> deleted = new ArrayList<>();
        // The listener receives the position of the row whose delete was tapped.
        adapter.setListener(deleted::add);

        View promotion = adapter.getView(0, null, parent);
        tap(promotion.findViewById(R.id.del_iv));
        assertEquals(Arrays.asList(0), deleted);
        tapItem(promotion.findViewById(R.id.group_product_ls), 0);
        // Tapping an item inside a promotion group opens no warning dialog.
        assertNull(warning());

        // The same tap on an item inside the combo opens a dialog titled with the group name.
        tapItem(adapter.getView(1, null, parent).findViewById(R.id.group_product_ls), 0);
        assertEquals("儿童套餐", warning().requireArguments().getString("title"));
        assertTrue(warning().requireArguments().getString("message").startsWith("鸡块"));
    }
}
