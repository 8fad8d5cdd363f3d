/*
 * Runs the kitchen side against two loopback replacements, one for the cloud and one for the POS.
 * setUp resets the local database, signs in the sample account and points the host-client settings
 * at the POS port. The single test initialises the app and waits for the downloaded processes and
 * the first order's kitchen rows. It then adds an order and checks that its voice reminder reaches
 * the cloud, sends dish status updates and checks what the POS applied, and finally pushes a
 * kitchen order. tearDown stops the link before stopping the servers.
 */
package cn.valririo.www.hostclient.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.kds.ConfigStore;
import app.reminder.ReminderDispatcher;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import hostorder.PendingOrderDao;
import hostorder.PendingOrderItemDao;
import kitchen.KitchenItemManager;
import kitchen.KitchenOrderDao;
import kitchen.SyncRestaurantKdsProcessDao;
import kitchen.LocalDatabase;
import posstub.PosServer;
import startup.InitHelper;

/** Orders from the POS (its replacement) through the host-client link into the kitchen tables, spoken, and served back. */
@RunWith(RobolectricTestRunner.class)
public class PosLinkTest {
    private CloudServer cloud;
    private PosServer pos;

    /** Stands for the main screen's sync handling: it queues the voice reminders of each sync. */
    public static class SyncListener {
        @Subscribe
        public void onNotify(PendingOrderNotifyEvent event) {
            // Each action item of a sync notification is handed to the shared reminder dispatcher,
            // which is what later sends the voiceReminder event the test waits for.
            ReminderDispatcher.INSTANCE.enqueueActions(event.getNotifyInformation().getActionItem());
        }
    }

    @Before
    public void setUp() throws Exception {
        LocalDatabase.reset();
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        pos = new PosServer(new File("stubs/pos-orders.json"));
        pos.start(0);
        ConfigStore.put(HostClientConnection.HOST_KEY, "127.0.0.1");
        // The port is the one picked by start(0). Both settings are written before
        // InitHelper.initialize runs in the test, so the link starts with them.
        ConfigStore.put(HostClientConnection.PORT_KEY, String.valueOf(pos.getPort()));
        // Voice reminders are switched on so the test can expect a reminder event for the added
        // order.
        ConfigStore.put("kds_voice_reminder_enabled", "1");
    }

    @After
    public void tearDown() {
        HostClientConnection.INSTANCE.stop();
        pos.stop();
        cloud.stop();
    }

    /** Runs the main looper (its clock moving on) until done holds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Unlike CloudTestSupport.await, each round advances the looper's clock by 50 ms, so
            // delayed posts become due. It does not idle once more after the condition holds. The
            // deadline is 10 s of wall time.
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static List<KitchenProductItem> rows(long orderUid) {
        return KitchenItemManager.getInstance().queryItems("orderUid=?", new String[]{String.valueOf(orderUid)});
    }

    private static int loggedKitchenOrders() {
        // Counts only kitchenLog rows whose handleResult is 1.
        try (android.database.Cursor logs = LocalDatabase.getDatabase().rawQuery("SELECT handleResult FROM kitchenLog WHERE handleResult=1", null)) {
            return logs.getCount();
        }
    }

    @Test
    public void posOrderReachesTheKitchenTablesIsSpokenAndServeOfFoodReachesThePos() {
        // Registered before initialisation so that notifications from the first sync are already
        // caught.
        BusProvider.getInstance().register(new SyncListener());
        InitHelper.initialize();
        // The back-office download fills the processes; the scene becomes kitchen rows in the first process.
        await(() -> SyncRestaurantKdsProcessDao.INSTANCE.queryList(null, null).size() == 3 && rows(60001).size() == 2);
        KitchenOrderMo order = KitchenOrderDao.INSTANCE.queryList("uid=?", new String[]{"60001"}).get(0);
        assertEquals("A1", order.getNumberName());
        assertEquals(0, order.getV2_state());

        JsonObject added = JsonParser.parseString("{\"uid\":60002,\"tableUid\":502,\"tableStatusUid\":8502,"
                + "\"createdDateTime\":\"2026-12-16 12:00:00\",\"items\":[{\"uid\":62001,\"pendingOrderUid\":60002,"
                + "\"productUid\":101,\"productName\":\"宫保鸡丁\",\"sellPrice\":28,\"qty\":1,\"dishesStatus\":\"Normal\"}]}")
                .getAsJsonObject();
        // The new order goes into the POS replacement under 2001, and a later sync is expected to
        // bring its single item into the kitchen rows.
        pos.putOrder(2001, added);
        await(() -> rows(60002).size() == 1 && cloud.getEvents().stream().anyMatch(e -> "voiceReminder".equals(e.get("event").getAsString())));
        // The first voiceReminder event must carry table 502 from the added order, the NEW_ORDER
        // type and the PLAY_REQUESTED status.
        JsonObject voice = cloud.getEvents().stream().filter(e -> "voiceReminder".equals(e.get("event").getAsString())).findFirst().get();
        assertEquals(502, voice.get("tableUid").getAsLong());
        assertEquals("NEW_ORDER", voice.get("type").getAsString());
        assertEquals("PLAY_REQUESTED", voice.get("status").getAsString());

        PendingOrder pending = PendingOrderDao.INSTANCE.queryByUid(60001);
        // A stale row version is refused by the host; the current one is applied and synced back.
        new DishesStatusSender().updateDishesStatus("test", 8501, 0, 60001, pending.getRowVersion(), Arrays.asList(61001L), DishesStatus.ServeOfFood);
        // The two calls differ only in the third argument, and the assertions below expect exactly
        // one command to have reached the POS.
        new DishesStatusSender().updateDishesStatus("test", 8501, 1, 60001, pending.getRowVersion(), Arrays.asList(61001L), DishesStatus.ServeOfFood);
        await(() -> PendingOrderItemDao.INSTANCE.queryByUid(61001).getDishesStatus() == DishesStatus.ServeOfFood);
        assertEquals(1, pos.getCommands().size());
        assertEquals("ServeOfFood", pos.order(60001).getAsJsonArray("items").get(0).getAsJsonObject().get("dishesStatus").getAsString());
        // Item 61002 was not in the list that was sent, so its status must not have become
        // ServeOfFood.
        assertFalse(PendingOrderItemDao.INSTANCE.queryByUid(61002).getDishesStatus() == DishesStatus.ServeOfFood);

        // A kitchen order pushed by the POS (order source mode 1) lands in the first process and is logged.
        pos.pushKitchenOrder(JsonParser.parseString("{\"uid\":70001,\"numberName\":\"88\",\"productItems\":[{\"uid\":71001,"
                + "\"uniqueUid\":71001,\"productUid\":103,\"name\":\"酸梅汤\",\"price\":8,\"qty\":1}]}").getAsJsonObject());
        // Both conditions are awaited together, so the test passes whichever of the two writes
        // lands first.
        await(() -> rows(70001).size() == 1 && loggedKitchenOrders() == 1);
    }
}
