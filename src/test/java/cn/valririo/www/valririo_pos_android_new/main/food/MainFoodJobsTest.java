package cn.valririo.www.valririo_pos_android_new.main.food;

import static cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivityTest.await;
import static cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivityTest.card;
import static cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivityTest.forgetKitchenTables;
import static cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivityTest.rows;
import static cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivityTest.texts;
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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.kds.ConfigStore;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.hostclient.communication.HostClientConnection;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import kitchen.KitchenItemManager;
import kitchen.SyncRestaurantKdsProcessDao;
import posstub.PosServer;
import printerstub.PrinterServer;
import printerstub.PrinterTestSupport;
import startup.InitHelper;

/** The main screen's hand-offs and timers: kitchen tickets, serve-of-food, notice reminders, refresh, service expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class MainFoodJobsTest {
    private CloudServer cloud;
    private PosServer pos;
    private PrinterServer printer;
    private ActivityController<MainFoodActivity> screen;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        cn.valririo.www.vo.SdkCashier cashier = new cn.valririo.www.vo.SdkCashier();
        cashier.setName("厨师");
        cashier.setJobNumber("2001");
        config.AppConfig.session.setLoginCashier(cashier);
        app.kds.KdsSettings.setOperateModel("菜品模式");
        ConfigStore.put("v2CompleteProcessCountdown", "0");
        ConfigStore.put("kds_voice_reminder_enabled", "1");
        printer = PrinterTestSupport.startPrinter();
        pos = new PosServer(new File("stubs/pos-orders.json"));
        pos.start(0);
        ConfigStore.put(HostClientConnection.HOST_KEY, "127.0.0.1");
        ConfigStore.put(HostClientConnection.PORT_KEY, String.valueOf(pos.getPort()));
        forgetKitchenTables();
        InitHelper.initialize();
        await(() -> SyncRestaurantKdsProcessDao.INSTANCE.queryList(null, null).size() == 3 && rows(60001).size() == 2);
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        app.kds2.AppFlags.getHandler().removeCallbacksAndMessages(null);
        HostClientConnection.INSTANCE.stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(500);
        forgetKitchenTables();
        printer.stop();
        pos.stop();
        cloud.stop();
    }

    private View open() {
        screen = Robolectric.buildActivity(MainFoodActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return screen.get().getWindow().getDecorView();
    }

    private static KitchenProductItem row(long orderUid, String name) {
        for (KitchenProductItem item : rows(orderUid)) {
            if (name.equals(item.getName())) return item;
        }
        throw new AssertionError(name);
    }

    private static void tap(View root, String text) {
        await(() -> card(root, text) != null);
        card(root, text).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The texts of the dialogs shown over the screen. */
    private static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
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
        tap(root, "待烹饪 2");
        tap(root, "宫保鸡丁");
        tap(root, "待传菜 1");
        tap(root, "宫保鸡丁");

        await(() -> pos.getCommands().size() == 1);
        JsonObject item = pos.order(60001).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("ServeOfFood", item.get("dishesStatus").getAsString());
        assertEquals("Normal", pos.order(60001).getAsJsonArray("items").get(1).getAsJsonObject().get("dishesStatus").getAsString());
    }

    @Test
    public void posNoticeShowsTheReminderAndSpeaksIt() {
        open();
        pos.pushNotice(JsonParser.parseString("{\"code\":0,\"notifyType\":1,\"newNotifyActionDetailItems\":[{\"tableUid\":501,"
                + "\"remark\":\"客人不要了\",\"actionCode\":1001,\"actionItems\":[{\"clientActionType\":\"Remove\",\"pendingOrderItems\":"
                + "[{\"uid\":61001,\"pendingOrderUid\":60001,\"productUid\":101,\"productName\":\"宫保鸡丁\",\"qty\":1}]}]}]}").getAsJsonObject());
        await(() -> dialogTexts().contains("A1 退菜 宫保鸡丁 客人不要了"));
        await(() -> cloud.getEvents().stream().anyMatch(e -> "voiceReminder".equals(e.get("event").getAsString())
                && "REFUND".equals(e.get("type").getAsString()) && e.get("tableUid").getAsLong() == 501));
    }

    @Test
    public void theTimerReloadsTheBoardWithoutAnyEvent() {
        View root = open();
        assertTrue(card(root, "宫保鸡丁") != null);
        KitchenProductItem dish = row(60001, "宫保鸡丁");
        dish.setV2_state(2);
        KitchenItemManager.getInstance().updateItemWithParent(dish);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("shown until the period is up", card(root, "宫保鸡丁") != null);

        ShadowLooper.idleMainLooper(app.kds2.AppFlags.shortRollPollingTaskTime.longValue(), TimeUnit.MILLISECONDS);
        assertNull(card(root, "宫保鸡丁"));
        assertTrue(texts(root, new ArrayList<>()).contains("暂无菜品"));
    }

    @Test
    public void expiredServiceInTheCloudLeavesOnlyTheExit() {
        JsonObject service = new JsonObject();
        service.addProperty("startDatetime", "2025-01-01 00:00:00");
        service.addProperty("endDatetime", "2026-01-01 00:00:00");
        cloud.account("demo").add("service", service);
        View root = open();

        await(() -> dialogTexts().contains("退出应用"));
        assertEquals(0.35f, root.findViewById(R.id.go_pop_setting_icon_iv).getAlpha(), 0.001f);
        Dialog tip = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && texts(d.getWindow().getDecorView(), new ArrayList<>()).contains("退出应用")).findFirst().get();
        tip.onBackPressed();
        assertTrue("the tip can't be put away", tip.isShowing());
        assertFalse(screen.get().isFinishing());

        tip.findViewById(R.id.tip_confirm_tv).performClick();
        assertTrue(screen.get().isFinishing());
    }
}
