/*
 * Exercises the KDS screen base through SelectOrderSourceActivity, which is built and set up as a
 * field for each test. The anonymous mainScreen object is registered on the Otto bus only while a
 * hand-over runs, and it answers the way the main screen does. A LoadingEvent with callback code 1
 * makes the screen exit or log out. An InitEvent of type 6 while exiting records the order ids
 * left after cleanup and then logs out. Tests cover the double-back exit, hand-over with logout
 * pending (old orders and LAN and station settings cleared, WelcomeActivity opened with relogin),
 * the same on a stopped screen, and a plain hand-over that finishes every screen.
 */
package cn.valririo.www.valririo_pos_android_new.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.kds.KdsSettings;
import cloudstub.CloudTestSupport;
import cn.valririo.www.mo.kdsV2Valririo.DateUtils;
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.WelcomeActivity;
import cn.valririo.www.valririo_pos_android_new.main.food.SelectOrderSourceActivity;
import kitchen.KitchenOrderDao;

/** The KDS screen base, on one of its screens; the bus answers as the main screen does. */
@RunWith(RobolectricTestRunner.class)
public class BaseMainActivityTest {
    /**
     * Built in a field initialiser, and JUnit creates a new instance per test, so each test gets a
     * fresh, resumed screen.
     */
    private final ActivityController<SelectOrderSourceActivity> controller =
            Robolectric.buildActivity(SelectOrderSourceActivity.class).setup();
    private final BaseMainActivity screen = controller.get();

    /**
     * Written only by onInitEvent; it stays null if no type 6 InitEvent arrives while the screen
     * is exiting.
     */
    private List<Long> ordersAfterCleanup;

    /** The main screen's subscriptions: hand-over done → exit or log out; cleanup done → log out. */
    private final Object mainScreen = new Object() {
        @Subscribe
        public void onLoadingEvent(LoadingEvent event) {
            if (event.getCallBackCode() == 1) {
                screen.exitOrLogout();
            }
        }

        @Subscribe
        public void onInitEvent(InitEvent event) {
            // Reacts only while exiting, so a type 6 InitEvent from any other flow is ignored; the
            // order list is captured before logout so the test sees what cleanup left in the
            // database.
            if (screen.isExiting() && event.getType() == 6) {
                ordersAfterCleanup = KitchenOrderDao.INSTANCE.queryList(null, null).stream()
                        .map(KitchenOrderMo::getUniqueUid).collect(Collectors.toList());
                screen.logout();
            }
        }
    };

    @Test
    public void backTwiceLeaves() {
        // The first back press only shows the toast and keeps the screen; the second press
        // finishes it.
        screen.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void handOverWithLogoutPendingCleansUpAndSignsOut() {
        // Dated one day past the retention period: for example, if getOrderSaveDay returns 3, the
        // offset is -4, so the order is four days old at noon and should be removed by cleanup,
        // while the order dated today is not.
        KitchenOrderMo old = order(1, DateUtils.getDayOffsetDate(-KdsSettings.getOrderSaveDay() - 1) + " 12:00:00");
        KitchenOrderMo today = order(2, DateUtils.getCurrentDateStr());
        KitchenOrderDao.INSTANCE.insertAll(Arrays.asList(old, today));
        // Gives the LAN role, station and processes non-default values, so the test can see logout
        // reset them to NONE, 0 and an empty string.
        KdsSettings.setLanSyncRole("HOST");
        KdsSettings.setSelectedStationUid(5L);
        KdsSettings.setSelectedProcessUids("11");
        handOverWithLogoutPending();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("relogin", false));
        assertFalse(ordersAfterCleanup.contains(1L));
        assertEquals("NONE", KdsSettings.getLanSyncRole());
        assertEquals(0L, KdsSettings.getSelectedStationUid());
        assertEquals("", KdsSettings.getSelectedProcessUids());
    }

    @Test
    public void aScreenCoveredByTheSettingsPageStillHandsOverAndSignsOut() {
        // Pausing and stopping puts the screen in the background, as when the settings page covers
        // it; the bus answers must still lead to WelcomeActivity.
        controller.pause().stop();
        handOverWithLogoutPending();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void handOverWithoutLogoutLeavesEveryScreenOfTheApp() {
        // A second screen of the same type; it must finish too, which shows that the hand-over
        // closes every screen and not only the one that started it.
        BaseMainActivity under = Robolectric.buildActivity(SelectOrderSourceActivity.class).setup().get();
        BusProvider.getInstance().register(mainScreen);
        try {
            screen.showHandoverDialog();
            CloudTestSupport.await(screen::isFinishing);
        } finally {
            BusProvider.getInstance().unregister(mainScreen);
        }
        assertTrue(under.isFinishing());
        // Without logout pending, no next screen is started; the app is left instead of being sent
        // to the welcome screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** Hand-over with logout pending, the bus answering as the main screen does, until the next screen starts. */
    private void handOverWithLogoutPending() {
        // Registered only around the hand-over and unregistered in finally, so the subscriber
        // never stays on the shared bus for the other tests.
        BusProvider.getInstance().register(mainScreen);
        try {
            // Set before the dialog is shown, so the answer to callback code 1 takes the logout
            // path that later leads to WelcomeActivity.
            screen.setLogoutPending(true);
            screen.showHandoverDialog();
            CloudTestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        } finally {
            BusProvider.getInstance().unregister(mainScreen);
        }
    }

    /**
     * Only the uid and datetime are set; the other fields keep their defaults.
     */
    private static KitchenOrderMo order(long uid, String datetime) {
        KitchenOrderMo order = new KitchenOrderMo();
        order.setUniqueUid(uid);
        order.setDatetime(datetime);
        return order;
    }
}
