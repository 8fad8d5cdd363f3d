/*
 * Runs MainFoodActivity as the LAN sync host on loopback. The other KDS is played by a plain
 * socket that reads and writes one JSON object per line. setUp starts the cloud and POS servers
 * and signs in as demo with a cook cashier. It points the host-client connection at the POS and
 * sets the HOST role and order source mode 1. It then clears the kitchen tables and the sync's
 * remembered signature, initialises, and waits until kitchen orders are written again. tearDown
 * destroys the screen, stops the host-client connection and shuts both servers down.
 */
package cn.valririo.www.valririo_pos_android_new.main.food;

import static cn.valririo.www.valririo_pos_android_new.main.food.MainFoodScreenBase.await;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.kds.ConfigStore;
import app.kds.KdsSettings;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.hostclient.communication.HostClientConnection;
import cn.valririo.www.mo.kdsV2Valririo.DateUtils;
import kitchen.KitchenOrderDao;
import kitchen.KitchenOrderMoExtDao;
import posstub.PosServer;
import startup.InitHelper;
import sync.LanSyncControllerTest;

/** The main screen as LAN host; the other KDS speaks the line protocol on a plain socket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class MainFoodLanSyncTest {
    private CloudServer cloud;
    private PosServer pos;
    /**
     * Filled by the reader thread while the test thread streams over it. CopyOnWriteArrayList
     * allows that iteration during concurrent adds.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private ActivityController<MainFoodActivity> screen;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        cn.valririo.www.vo.SdkCashier cashier = new cn.valririo.www.vo.SdkCashier();
        cashier.setName("厨师");
        cashier.setJobNumber("2001");
        config.AppConfig.session.setLoginCashier(cashier);
        pos = new PosServer(new File("stubs/pos-orders.json"));
        pos.start(0);
        ConfigStore.put(HostClientConnection.HOST_KEY, "127.0.0.1");
        ConfigStore.put(HostClientConnection.PORT_KEY, String.valueOf(pos.getPort()));
        LanSyncControllerTest.lanOnLoopback();
        KdsSettings.setOpenHostClientSetting(true);
        KdsSettings.setLanSyncRole("HOST");
        KdsSettings.setFoodOrderSourceMode(1);
        // The kitchen tables live on across tests: empty them and let the sync write them again.
        store.LocalOrderStore.clear();
        // The static lastSignature is reset to null along with the tables, so the sync started by
        // InitHelper writes the orders again, as the await below checks.
        java.lang.reflect.Field last = app.kds.kitchen.KitchenOrderSync.class.getDeclaredField("lastSignature");
        last.setAccessible(true);
        last.set(null, null);
        InitHelper.initialize();
        await(() -> !KitchenOrderDao.INSTANCE.queryList(null, null).isEmpty());
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.destroy();
        }
        HostClientConnection.INSTANCE.stop();
        // openHostClient is static, so it is switched off here or it would carry into later tests.
        app.kds.KdsRuntimeState.openHostClient = false;
        // One second of idling lets work posted by the shutdown run before the servers stop.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pos.stop();
        cloud.stop();
    }

    @Test
    public void newClientGetsTheSnapshotAndStateChangesGoBothWays() throws Exception {
        // setup runs the activity through resume. The 3 second idle lets the host start before the
        // first kitchen order's uid is read.
        screen = Robolectric.buildActivity(MainFoodActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        long orderUid = KitchenOrderDao.INSTANCE.queryList(null, null).get(0).getUid();

        // The host listens on the port stored under lan_sync_port.
        try (Socket otherKds = new Socket("127.0.0.1", Integer.parseInt(ConfigStore.getValue("lan_sync_port")))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(otherKds.getInputStream(), StandardCharsets.UTF_8));
            // readLine blocks, so a separate thread reads until the socket closes. The exception
            // raised when the try closes the socket is dropped.
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) received.add(line);
                } catch (Exception ignored) {
                }
            });
            reader.start();
            // On joining, the client must first get a pos_kitchen_forward message with syncReason
            // client_join_snapshot.
            await(() -> received.stream().anyMatch(m -> m.contains("\"syncReason\":\"client_join_snapshot\"")
                    && m.contains("\"type\":\"pos_kitchen_forward\"")));

            // The client reports v2_state 3 for the order as one line. The newline ends the
            // message and flush sends it at once.
            JSONObject ext = new JSONObject().put("kitchenOrderMoExtList", new JSONArray().put(
                    new JSONObject().put("uid", orderUid).put("v2_state", 3).put("dateTime", DateUtils.getCurrentDateStr())));
            Writer out = new OutputStreamWriter(otherKds.getOutputStream(), StandardCharsets.UTF_8);
            out.write(ext + "\n");
            out.flush();
            // The host must store state 3 in its own KitchenOrderMoExt row for that uid.
            await(() -> KitchenOrderMoExtDao.INSTANCE.queryList("uid=?", new String[]{String.valueOf(orderUid)})
                    .stream().anyMatch(row -> row.getV2_state() == 3));

            // A state change on the host goes out to the client.
            KitchenOrderMoExtDao.INSTANCE.updateProcessState(orderUid, 5);
            // The host's change to 5 must come back as a kitchenOrderMoExtList line naming the
            // same uid.
            await(() -> received.stream().anyMatch(m -> m.startsWith("{\"kitchenOrderMoExtList\"")
                    && m.contains("\"uid\":" + orderUid) && m.contains("\"v2_state\":5")));
        }
    }
}
