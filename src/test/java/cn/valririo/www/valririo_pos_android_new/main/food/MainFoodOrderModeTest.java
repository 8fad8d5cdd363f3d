/*
 * Drives the kitchen main screen under Robolectric, once in whole-order mode and once in the
 * default dish mode, by tapping process tabs, the order button, dish cards and the finished-panel
 * popup. After each step it checks both the visible texts and the v2_state values stored for the
 * two dishes of order 60001 and for the order row. The base class supplies the synced data and the
 * open, texts, card and await helpers. The root field must be set by open() or chooseWholeOrders()
 * before any other helper runs, because every tap and read goes through it.
 */
package cn.valririo.www.valririo_pos_android_new.main.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.valririo_pos_android_new.main.SelectProcessTypeActivity;
import kitchen.KitchenOrderDao;

/** The kitchen main screen: whole orders through the processes, and the finished panel that reverts. */
public class MainFoodOrderModeTest extends MainFoodScreenBase {
    /**
     * Decor view of the main screen opened by the current test; it is replaced on every open().
     */
    private View root;

    /**
     * After the click, the main looper is advanced one second so that handlers posted by the click
     * have run before the next assertion reads views or tables.
     */
    private void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the tab of the process at that place (配菜, 烹饪, 传菜). */
    private void process(int position) {
        // getChildAt counts the laid-out children of process_rv, so position is the tab's place on
        // screen.
        click(((ViewGroup) root.findViewById(R.id.process_rv)).getChildAt(position));
    }

    /** Taps "已完成", then the process at that place in the list that drops down. */
    private void finishedPanel(int position) {
        click(root.findViewById(R.id.finish_panel_ll));
        // The list is taken from the latest popup window the application showed, so this read must
        // come right after the tap that opens the drop-down.
        ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A null view is passed, with the position used as both the position and the id.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private List<String> shown() {
        // Visible, non-empty TextView texts of the whole screen, in depth-first order.
        return texts(root, new ArrayList<>());
    }

    /** The states of 宫保鸡丁 and 鱼香肉丝, then of their order, in the kitchen tables. */
    private static String states() {
        // For each dish name in turn, every row of order 60001 with that name adds its state, so a
        // name with two rows adds two numbers and a missing name adds none; e.g. "2 2 2" means
        // both dishes and then the order are at 2.
        StringBuilder out = new StringBuilder();
        for (String name : new String[]{"宫保鸡丁", "鱼香肉丝"}) {
            for (KitchenProductItem item : rows(60001)) {
                if (name.equals(item.getName())) out.append(item.getV2_state()).append(' ');
            }
        }
        // get(0) throws if no order row with uid 60001 exists.
        return out.append(KitchenOrderDao.getInstance().queryOrders("uid=?", new String[]{"60001"}).get(0).getV2_state()).toString();
    }

    private void chooseWholeOrders() {
        // The whole-order button is tapped before open(), so the main screen is created after the
        // choice has been made.
        Robolectric.buildActivity(SelectProcessTypeActivity.class).setup().get().findViewById(R.id.whole_order_btn).performClick();
        root = open();
    }

    @Test
    public void wholeOrderPassesEachProcessAndIsRevertedFromTheFinishedPanel() {
        chooseWholeOrders();
        assertTrue(shown().contains("整单配菜"));
        // In whole-order mode order_pick_tv acts on the whole order in the current process, which
        // moves both dishes and the order row together.
        click(root.findViewById(R.id.order_pick_tv));
        assertEquals("2 2 2", states());
        // The second tab shows the same order again, and the next tap moves every state from 2 to
        // 4.
        process(1);
        click(root.findViewById(R.id.order_pick_tv));
        assertEquals("4 4 4", states());
        process(2);
        assertTrue(shown().contains("整单传菜"));
        click(root.findViewById(R.id.order_pick_tv));
        assertEquals("5 5 5", states());
        // After the third process the order leaves the list, which then shows only the empty text.
        assertTrue(shown().contains("暂无菜品"));

        // Index 2 in the drop-down opens the finished view of the third process; there the same
        // button carries the revert label.
        finishedPanel(2);
        assertTrue(shown().containsAll(List.of("已传菜 1", "A1", "整单撤回")));
        click(root.findViewById(R.id.order_pick_tv));
        // Reverting takes every state back one step, from 5 to 4, and the order is gone from the
        // finished list.
        assertEquals("4 4 4", states());
        assertTrue(shown().contains("暂无菜品"));
        click(root.findViewById(R.id.back_tv));
        // The list behind back_tv is polled with await rather than asserted at once.
        await(() -> shown().containsAll(List.of("待传菜 1", "A1", "整单传菜")));
    }

    @Test
    public void wholeOrderGoneOnToTheNextProcessIsNotReverted() {
        chooseWholeOrders();
        click(root.findViewById(R.id.order_pick_tv));
        // The order has been picked in the first process and has already reached the second, so
        // reverting from the first process's finished panel must be refused.
        finishedPanel(0);
        assertTrue(shown().containsAll(List.of("已配菜 1", "A1", "整单撤回")));
        click(root.findViewById(R.id.order_pick_tv));
        // The toast names each dish that is no longer in 配菜, with the process it is in now.
        assertEquals("以下菜品不在【配菜】，未能操作：\n宫保鸡丁【烹饪】", ShadowToast.getTextOfLatestToast());
        // States stay at 2, so the refused revert wrote nothing.
        assertEquals("2 2 2", states());
    }

    @Test
    public void finishedPanelShowsTheDoneDishAndTakesItBack() {
        // Without chooseWholeOrders the screen runs in the dish mode set by the base class, so
        // each tap moves one dish card.
        root = open();
        click(card(root, "宫保鸡丁"));
        process(1);
        click(card(root, "宫保鸡丁"));
        process(2);
        click(card(root, "宫保鸡丁"));
        // Only 宫保鸡丁 was moved; the second dish and the order keep 2.
        assertEquals("5 2 2", states());
        // card returns null once no RecyclerView row shows the dish name.
        assertEquals(null, card(root, "宫保鸡丁"));

        finishedPanel(2);
        assertTrue(shown().contains("已传菜 1"));
        click(card(root, "宫保鸡丁"));
        // Tapping the card in the finished panel takes just that dish back from 5 to 4 and leaves
        // the others alone.
        assertEquals("4 2 2", states());
        assertEquals(null, card(root, "宫保鸡丁"));
        click(root.findViewById(R.id.back_tv));
        // Back on the third tab, the reverted dish is listed again.
        assertTrue(card(root, "宫保鸡丁") != null);
    }
}
