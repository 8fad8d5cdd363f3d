/*
 * Checks what the main screen does beyond the board. Completing a dish prints a kitchen ticket.
 * ServeOfFood goes to the POS only after the last process. A POS removal notice becomes a dialog
 * and a voice reminder event in the cloud. The timer reload picks up database changes. An ended
 * cloud service leaves only the exit. Before each test voice reminders are switched on and a
 * printer server is started; it is stopped after. The row, tap and dialogTexts helpers find an
 * order's kitchen row, tap a card once it appears, and collect the texts of the showing dialogs.
 */
package cn.valririo.www.valririo_pos_android_new.main.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.kds.ConfigStore;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import kitchen.KitchenItemManager;
import printerstub.PrinterServer;
import printerstub.PrinterTestSupport;

/** The main screen's hand-offs and timers: kitchen tickets, serve-of-food, notice reminders, refresh, service expiry. */
public class MainFoodJobsTest extends MainFoodScreenBase {
    /**
     * A new printer server per test, so tickets printed in one test never reach the next.
     */
    private PrinterServer printer;

    @Before
    public void startPrinter() throws Exception {
        ConfigStore.put("kds_voice_reminder_enabled", "1");
        printer = PrinterTestSupport.startPrinter();
    }

    @After
    public void stopPrinter() throws Exception {
        printer.stop();
    }

    /**
     * Matches the product name exactly. A missing row fails the test with the name as message
     * instead of returning null.
     */
    private static KitchenProductItem row(long orderUid, String name) {
        for (KitchenProductItem item : rows(orderUid)) {
            if (name.equals(item.getName())) return item;
        }
        throw new AssertionError(name);
    }

    private static void tap(View root, String text) {
        // Waits for the card first, since it may appear only after a reload, then idles one second
        // so the click's effects have run.
        await(() -> card(root, text) != null);
        card(root, text).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The texts of the dialogs shown over the screen. */
    private static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        // Dismissed dialogs stay in Robolectric's list, so only those still showing add their
        // decor view's texts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) texts(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    @Test
    public void completingADishPrintsItsKitchenTicket() throws Exception {
        View root = open();
        assertFalse("the start-up loading leaves the board to the cook", dialogTexts().contains("初始化KDS,请稍后..."));
        tap(root, "宫保鸡丁");

        // Waits, with a limit of 10_000, for the first ticket. For 配菜 it must carry the order
        // number A1, the dine-in type and the dish with quantity 1.
        String ticket = printer.awaitPrinted(1, 10_000).get(0);
        assertTrue(ticket, ticket.contains("配菜"));
        assertTrue(ticket, ticket.contains("单号：A1\n类型：堂食\n"));
        assertTrue(ticket, ticket.contains("宫保鸡丁 ×1"));
    }

    @Test
    public void leavingTheLastProcessSendsServeOfFoodToThePos() {
        View root = open();
        tap(root, "宫保鸡丁");
        assertTrue("not served before its last process", pos.getCommands().isEmpty());
        // The dish goes through 配菜, then 烹饪 on the 待烹饪 tab, then 传菜 on the 待传菜 tab; only this last
        // step should reach the POS.
        tap(root, "待烹饪 2");
        tap(root, "宫保鸡丁");
        tap(root, "待传菜 1");
        tap(root, "宫保鸡丁");

        // Exactly one command. After it, the first item of order 60001 is ServeOfFood while the
        // second stays Normal.
        await(() -> pos.getCommands().size() == 1);
        JsonObject item = pos.order(60001).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("ServeOfFood", item.get("dishesStatus").getAsString());
        assertEquals("Normal", pos.order(60001).getAsJsonArray("items").get(1).getAsJsonObject().get("dishesStatus").getAsString());
    }

    @Test
    public void posNoticeShowsTheReminderAndSpeaksIt() {
        open();
        // A Remove action for item 61001 on table 501. The screen should show it as A1 退菜 宫保鸡丁
        // with the remark.
        pos.pushNotice(JsonParser.parseString("{\"code\":0,\"notifyType\":1,\"newNotifyActionDetailItems\":[{\"tableUid\":501,"
                + "\"remark\":\"客人不要了\",\"actionCode\":1001,\"actionItems\":[{\"clientActionType\":\"Remove\",\"pendingOrderItems\":"
                + "[{\"uid\":61001,\"pendingOrderUid\":60001,\"productUid\":101,\"productName\":\"宫保鸡丁\",\"qty\":1}]}]}]}").getAsJsonObject());
        await(() -> dialogTexts().contains("A1 退菜 宫保鸡丁 客人不要了"));
        // The spoken reminder is also reported to the cloud as a voiceReminder event of type
        // REFUND for table 501.
        await(() -> cloud.getEvents().stream().anyMatch(e -> "voiceReminder".equals(e.get("event").getAsString())
                && "REFUND".equals(e.get("type").getAsString()) && e.get("tableUid").getAsLong() == 501));
    }

    @Test
    public void theTimerReloadsTheBoardWithoutAnyEvent() {
        View root = open();
        assertTrue(card(root, "宫保鸡丁") != null);
        KitchenProductItem dish = row(60001, "宫保鸡丁");
        // Moving the dish to state 2 straight in the kitchen tables sends no event, so the card
        // stays until the timer reloads the board.
        dish.setV2_state(2);
        KitchenItemManager.getInstance().updateItemWithParent(dish);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("shown until the period is up", card(root, "宫保鸡丁") != null);

        // Idling for exactly the shortRollPollingTaskTime period lets the timer fire and redraw
        // the board without the dish.
        ShadowLooper.idleMainLooper(app.kds2.AppFlags.shortRollPollingTaskTime.longValue(), TimeUnit.MILLISECONDS);
        assertNull(card(root, "宫保鸡丁"));
        assertTrue(texts(root, new ArrayList<>()).contains("暂无菜品"));
    }

    @Test
    public void expiredServiceInTheCloudLeavesOnlyTheExit() {
        JsonObject service = new JsonObject();
        service.addProperty("startDatetime", "2025-01-01 00:00:00");
        service.addProperty("endDatetime", "2026-01-01 00:00:00");
        // A service period that has already ended is added to the demo account before open(), so
        // the screen finds the service expired.
        cloud.account("demo").add("service", service);
        View root = open();

        await(() -> dialogTexts().contains("退出应用"));
        // The settings icon is dimmed to alpha 0.35.
        assertEquals(0.35f, root.findViewById(R.id.go_pop_setting_icon_iv).getAlpha(), 0.001f);
        Dialog tip = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && texts(d.getWindow().getDecorView(), new ArrayList<>()).contains("退出应用")).findFirst().get();
        // Back must neither close the tip nor finish the screen. Only tip_confirm_tv finishes the
        // activity.
        tip.onBackPressed();
        assertTrue("the tip can't be put away", tip.isShowing());
        assertFalse(screen.get().isFinishing());

        tip.findViewById(R.id.tip_confirm_tv).performClick();
        assertTrue(screen.get().isFinishing());
    }
}
