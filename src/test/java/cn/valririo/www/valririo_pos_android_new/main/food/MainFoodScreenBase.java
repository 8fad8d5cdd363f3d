/*
 * Sets up each main-screen test with a stub cloud and a signed-in demo account, a cook as the
 * logged-in cashier, dish mode, and a stub POS whose host and port are written to ConfigStore. It
 * then empties the kitchen tables, runs the app's startup, and waits until sync has stored three
 * processes and two rows for order 60001. Teardown destroys the screen, clears the app handler,
 * stops the host-client link and both servers, and empties the tables again. The static helpers
 * read the kitchen store and walk the view tree, and await is the polling loop that tests use for
 * results that arrive asynchronously.
 */
package cn.valririo.www.valririo_pos_android_new.main.food;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.kds.ConfigStore;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.hostclient.communication.HostClientConnection;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;
import kitchen.KitchenItemManager;
import kitchen.SyncRestaurantKdsProcessDao;
import posstub.PosServer;
import startup.InitHelper;

/** The main screen's test classes: a cook signed in, the POS replacement's orders synced in, the screen closed after. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public abstract class MainFoodScreenBase {
    protected CloudServer cloud;
    protected PosServer pos;
    /**
     * Stays null until open() runs; teardown checks it for that reason.
     */
    protected ActivityController<MainFoodActivity> screen;

    @Before
    public void startServersAndSync() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        cn.valririo.www.vo.SdkCashier cashier = new cn.valririo.www.vo.SdkCashier();
        cashier.setName("厨师");
        cashier.setJobNumber("2001");
        config.AppConfig.session.setLoginCashier(cashier);
        app.kds.KdsSettings.setOperateModel("菜品模式");
        // Written before startup so that the app reads 0 when it initializes.
        ConfigStore.put("v2CompleteProcessCountdown", "0");
        pos = new PosServer(new File("stubs/pos-orders.json"));
        // Runs after the POS server is built but before start, so a subclass can add orders and
        // settings that the first sync will see.
        preparePos();
        pos.start(0);
        // The host and port are stored only after start, so the client link connects to whatever
        // port getPort reports.
        ConfigStore.put(HostClientConnection.HOST_KEY, "127.0.0.1");
        ConfigStore.put(HostClientConnection.PORT_KEY, String.valueOf(pos.getPort()));
        // Tables are emptied before InitHelper.initialize so that the sync in the following await
        // counts only this test's rows.
        forgetKitchenTables();
        InitHelper.initialize();
        // Startup is done once three processes and both rows of order 60001 are stored.
        await(() -> SyncRestaurantKdsProcessDao.INSTANCE.queryList(null, null).size() == 3 && rows(60001).size() == 2);
    }

    /** Orders and settings that a test class adds before the POS link starts. */
    protected void preparePos() {
    }

    @After
    public void closeScreenAndServers() throws Exception {
        // Guards against a test that never opened the screen, or whose screen is already
        // destroyed.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // Passing null drops every pending callback and message on the app handler, so delayed
        // work from this test cannot run during the next one.
        app.kds2.AppFlags.getHandler().removeCallbacksAndMessages(null);
        HostClientConnection.INSTANCE.stop();
        app.kds.KdsRuntimeState.openHostClient = false;
        // Idling and the half-second sleep let work already in flight finish before the tables are
        // cleared and the servers stop.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(500);
        forgetKitchenTables();
        pos.stop();
        cloud.stop();
    }

    protected View open() {
        screen = Robolectric.buildActivity(MainFoodActivity.class).setup();
        // Three seconds of main-looper time let the screen's first load and layout run before the
        // test reads views.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return screen.get().getWindow().getDecorView();
    }

    /** The kitchen tables and the sync's memory of them live on across tests: both start empty. */
    static void forgetKitchenTables() throws ReflectiveOperationException {
        store.LocalOrderStore.clear();
        // Reflection reaches the static field, and setAccessible allows the write even if the
        // field is not public.
        java.lang.reflect.Field last = app.kds.kitchen.KitchenOrderSync.class.getDeclaredField("lastSignature");
        last.setAccessible(true);
        // The first null is the instance argument, which Field.set accepts only for a static
        // field.
        last.set(null, null);
    }

    /**
     * Polls for at most ten seconds of wall time; each round runs 50 ms of main-looper tasks and
     * then sleeps 20 ms so that other threads can progress, and it fails with "no answer in time"
     * when the deadline passes.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static List<KitchenProductItem> rows(long orderUid) {
        return KitchenItemManager.getInstance().queryItems("orderUid=?", new String[]{String.valueOf(orderUid)});
    }

    static List<String> texts(View view, List<String> out) {
        // Views that are not VISIBLE (INVISIBLE or GONE) are skipped together with all their
        // children.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Only TextViews with non-empty text are added; the texts are appended to out and the same
        // list is returned.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Returns the state of the first row with that name and throws an AssertionError carrying the
     * name when there is none.
     */
    static int state(long orderUid, String name) {
        for (KitchenProductItem item : rows(orderUid)) {
            if (name.equals(item.getName())) return item.getV2_state();
        }
        throw new AssertionError(name);
    }

    /** The list row (a RecyclerView's child) that shows the text. */
    static View card(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A child of a RecyclerView is returned as soon as its subtree contains exactly
                // this text (List.contains uses equals), before the search goes deeper into it.
                if (group instanceof androidx.recyclerview.widget.RecyclerView && texts(child, new ArrayList<>()).contains(text)) return child;
                View found = card(child, text);
                if (found != null) return found;
            }
        }
        // Null when no visible RecyclerView row carries the text.
        return null;
    }
}
