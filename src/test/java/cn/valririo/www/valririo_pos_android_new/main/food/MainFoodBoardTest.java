/*
 * Exercises the kitchen board with a second POS order, for table A2, added beside the base orders.
 * It covers the status tabs, the process and station choice screen, merged and part-quantity
 * completion, take-out orders that arrive through the polling service, and the three dish display
 * types. preparePos adds the A2 order through the pos server, and the @Before step waits until
 * both of its rows are in the kitchen tables. open() reloads KdsRuntimeState settings first so
 * that settings stored in a test apply to the screen. Clicks go through click(), which idles the
 * looper two seconds afterwards.
 */
package cn.valririo.www.valririo_pos_android_new.main.food;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.kds.KdsSettings;
import app.dialog.ProductFinishQtyDialog;
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.valririo_pos_android_new.main.DialogDishMargeList;
import kitchen.SyncRestaurantKdsProcessDao;

/** The kitchen board of the main screen: status tabs, station and process choice, part and merged completion, display types. */
public class MainFoodBoardTest extends MainFoodScreenBase {

    @Override
    protected void preparePos() {
        // Order source mode 0 is stored together with the extra order, so every test in this class
        // opens in that mode.
        KdsSettings.setFoodOrderSourceMode(0);
        // table A2: a second 宫保鸡丁 (merged with A1's on 配菜) and a 鱼香肉丝 held until called (等叫)
        pos.putOrder(2001, JsonParser.parseString("{\"uid\": 60002, \"tableUid\": 502, \"tableStatusUid\": 8502, \"remark\": \"\","
                + " \"createdDateTime\": \"2026-12-16 11:50:00\", \"deliveryType\": \"DineIn\", \"items\": ["
                + item(61003, 101, "宫保鸡丁", "Normal", 0) + "," + item(61004, 102, "鱼香肉丝", "DelayedProduction", 5) + "]}").getAsJsonObject());
    }

    @Before
    public void awaitTheSecondOrder() {
        // Both A2 items must be in the kitchen rows before a test starts; otherwise counts such as
        // 待烹饪 2 could be read before the order has loaded.
        await(() -> rows(60002).size() == 2);
    }

    /**
     * Builds one item's JSON by string concatenation for order 60002, in batch 2 marked as the
     * initial order. The name and dishesStatus go in unescaped, so they must hold no quotes or
     * backslashes.
     */
    private static String item(long uid, long productUid, String name, String dishesStatus, int status) {
        return "{\"uid\": " + uid + ", \"pendingOrderUid\": 60002, \"productUid\": " + productUid + ", \"productName\": \"" + name
                + "\", \"sellPrice\": 20, \"qty\": 1, \"status\": " + status + ", \"remark\": \"\", \"batchUid\": 2, \"orderBatch\": {\"uid\": 2,"
                + " \"isInitialOrder\": true, \"createdDateTime\": \"2026-12-16 11:50:00\"}, \"dishesStatus\": \"" + dishesStatus + "\"}";
    }

    @Override
    protected View open() {
        // Reloading here lets settings a test stored just before opening, such as the display type
        // in the last test, take effect on the new screen.
        app.kds.KdsRuntimeState.loadSettings();
        return super.open();
    }

    /** The board's cards (rows of a list) that show the text. */
    private static List<View> cards(View view, String text, List<View> out) {
        // Only visible views are searched. Each direct child of a RecyclerView whose texts contain
        // the text counts as one card, and the search does not go inside it, so a card is never
        // counted twice. Any other group is searched deeper.
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group instanceof RecyclerView && texts(child, new ArrayList<>()).contains(text)) out.add(child);
                else cards(child, text, out);
            }
        }
        return out;
    }

    private static void click(View view) {
        view.performClick();
        // The 2 second idle lets the state change and the board reload posted by the click finish
        // before the test looks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static Dialog dialog() {
        // The most recent dialog shown; callers cast it to the type the last click is expected to
        // open.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void statusTabsShowTheDishesOfTheirState() {
        View root = open();
        click(card(root, "待烹饪 2"));
        // The 待烹饪 2 tab shows two 鱼香肉丝 cards, and the remark 少辣 appears on the board.
        assertEquals(2, cards(root, "鱼香肉丝", new ArrayList<>()).size());
        assertTrue(card(root, "少辣") != null);

        // The status_deng filter leaves one 鱼香肉丝, the one of A2, whose item was sent as
        // DelayedProduction.
        click(root.findViewById(R.id.status_deng_ll));
        List<View> waiting = cards(root, "鱼香肉丝", new ArrayList<>());
        assertEquals(1, waiting.size());
        assertTrue(texts(waiting.get(0), new ArrayList<>()).contains("A2"));

        click(root.findViewById(R.id.status_cui_ll));
        // No 鱼香肉丝 matches the status_cui filter, and all_dish_tv brings both cards back.
        assertEquals(0, cards(root, "鱼香肉丝", new ArrayList<>()).size());
        click(root.findViewById(R.id.all_dish_tv));
        assertEquals(2, cards(root, "鱼香肉丝", new ArrayList<>()).size());
    }

    @Test
    public void chosenProcessAndStationLimitTheBoard() {
        SelectOrderSourceActivity choice = Robolectric.buildActivity(SelectOrderSourceActivity.class).setup().get();
        ListView processes = choice.findViewById(R.id.lv_process);
        // Every process row is set, checked only for 烹饪, so earlier choices are cleared. Station
        // rows are only ever checked, so 大厅档口 is added to whatever is already chosen.
        for (int i = 0; i < processes.getCount(); i++) processes.setItemChecked(i, "烹饪".equals(processes.getItemAtPosition(i)));
        ListView stations = choice.findViewById(R.id.lv_station);
        for (int i = 0; i < stations.getCount(); i++) if ("大厅档口".equals(stations.getItemAtPosition(i))) stations.setItemChecked(i, true);
        choice.findViewById(R.id.btn_confirm).performClick();
        assertEquals(MainFoodActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());

        // The saved choice is read when the screen opens, so open() comes after confirm.
        View root = open();
        List<String> shown = texts(root, new ArrayList<>());
        // only 烹饪 among the processes, and of its dishes only table A1's (the station's table)
        assertTrue(shown.toString(), shown.contains("大厅档口") && shown.contains("待烹饪 1") && !shown.contains("待配菜 1"));
        List<View> fish = cards(root, "鱼香肉丝", new ArrayList<>());
        assertEquals(1, fish.size());
        assertTrue(texts(fish.get(0), new ArrayList<>()).contains("A1"));
    }

    @Test
    public void partQuantityAndMergedDishesMoveOnToTheNextProcess() {
        // 配菜 merges the same dish whatever its taste: the card of A1 and A2's 宫保鸡丁 opens the merge list
        List<SyncRestaurantKdsProcess> all = new ArrayList<>(SyncRestaurantKdsProcessDao.INSTANCE.queryList(null, null));
        // Only process uid 1 gets isMergeDifTaste = 1, and the full list read above is written
        // back.
        for (SyncRestaurantKdsProcess p : all) if (p.getUid() == 1) p.setIsMergeDifTaste(1);
        SyncRestaurantKdsProcessDao.INSTANCE.replaceAll(all);
        View root = open();

        click(card(root, "宫保鸡丁"));
        DialogDishMargeList merged = (DialogDishMargeList) dialog();
        RecyclerView children = merged.findViewById(R.id.list_rv);
        // One row per merged order, so 2. Clicking the first completes that one alone.
        assertEquals(2, children.getAdapter().getItemCount());
        click(children.getChildAt(0));
        // one of the two goes on to 烹饪 (slot 2), the other still waits in 配菜
        assertEquals(2, state(60001, "宫保鸡丁") + state(60002, "宫保鸡丁"));
        // The merge list is closed so that the board, not the dialog, takes the next clicks.
        merged.dismiss();

        // 烹饪: A1's 鱼香肉丝 ×2, one of them finished in the quantity dialog
        KdsSettings.setDishFinishType(2);
        KdsSettings.setV2EnablePartFinish(true);
        // The 烹饪 count goes from 2 to 3 once the 宫保鸡丁 completed in the merge list arrives there.
        await(() -> card(root, "待烹饪 3") != null);
        click(card(root, "待烹饪 3"));
        assertTrue(card(root, "宫保鸡丁") != null);
        View fish = null;
        // Takes the 鱼香肉丝 card that shows A1; if none did, fish stays null and the next line fails.
        for (View c : cards(root, "鱼香肉丝", new ArrayList<>())) if (texts(c, new ArrayList<>()).contains("A1")) fish = c;
        click(fish.findViewById(R.id.qty_ll));
        ProductFinishQtyDialog qty = (ProductFinishQtyDialog) dialog();
        // Clear and then 1 sets the finished quantity to 1 of the 2, so one portion moves on and
        // 待传菜 1 should appear.
        qty.findViewById(R.id.clear_btn).performClick();
        qty.findViewById(R.id.num1_btn).performClick();
        click(qty.findViewById(R.id.confirm_btn));
        await(() -> texts(root, new ArrayList<>()).contains("待传菜 1"));
        click(card(root, "待传菜 1"));
        assertTrue(card(root, "鱼香肉丝") != null);
    }

    @Test
    public void takeOutOrdersReachTheBoardThroughThePollingServiceTheScreenStarts() {
        View root = open();
        // Before any take-out order, the merged 宫保鸡丁 of A1 and A2 shows as 待配菜 1.
        assertTrue(card(root, "待配菜 1") != null);
        // Opening the screen starts TakeOutPollingService. Robolectric only records the start, so
        // the test builds the service from that intent and creates it.
        android.content.Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TakeOutPollingService.class.getName(), started.getComponent().getClassName());
        org.robolectric.android.controller.ServiceController<TakeOutPollingService> service =
                Robolectric.buildService(TakeOutPollingService.class, started).create();
        try {
            // the cloud replacement's take-out order 7001 (宫保鸡丁, 少辣) joins the merged card of A1 and A2 at 配菜
            await(() -> card(root, "待配菜 2") != null);
            assertTrue(card(root, "少辣") != null);
        } finally {
            // Destroying the service and emptying webOrder keep the take-out order from reaching
            // later tests that share the database.
            service.destroy();
            kitchen.LocalDatabase.getDatabase().delete("webOrder", null, null);
        }
    }

    @Test
    public void eachDishDisplayTypeShowsTheBoard() {
        // 1: dine-in dishes left, take-out right; 2: a column per category; 3: one grid
        int[] lists = {R.id.store_rv, R.id.full_screen_rv, R.id.full_screen_rv};
        String[] labels = {"宫保鸡丁", "川菜 (1)", "宫保鸡丁"};
        for (int type = 1; type <= 3; type++) {
            KdsSettings.setDishShowType(type);
            View root = open();
            List<String> board = texts(root.findViewById(lists[type - 1]), new ArrayList<>());
            assertTrue("type " + type + ": " + board, board.contains("宫保鸡丁") && board.contains(labels[type - 1]));
            // take_out_null_ll must be shown for type 1, the layout with a take-out side, and
            // hidden for 2 and 3.
            assertEquals(type == 1, root.findViewById(R.id.take_out_null_ll).isShown());
            // Each round closes its screen and clears the field before the next open().
            screen.pause().stop().destroy();
            screen = null;
        }
    }
}
