/*
 * Checks four behaviours of the kitchen main screen. In dish mode, tapping a dish moves it on only
 * after the completion countdown. The search box filters the board. Whole-order mode on the
 * process choice screen saves its settings and opens this screen. The network tip follows whether
 * the configured cloud base URL answers. Time is moved on with ShadowLooper, except where a real
 * HTTP server thread must answer and the test sleeps for real.
 */
package cn.valririo.www.valririo_pos_android_new.main.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import api.PayConstants;
import app.kds.ConfigStore;
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip;

/** The kitchen main screen on orders from the POS replacement. */
public class MainFoodActivityTest extends MainFoodScreenBase {
    @Test
    public void dishModeShowsThePosDishAndCompletesItAfterTheThreeSecondWindow() {
        // The countdown setting is stored before open() so the screen starts with it. The dish
        // must still be in state 0 after 1 second and reach state 2 only after 3 more.
        ConfigStore.put("v2CompleteProcessCountdown", "1");
        View root = open();
        assertTrue(texts(root, new ArrayList<>()).contains("待配菜 1"));

        card(root, "宫保鸡丁").performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Still 0 one second after the click, so completion is not applied at the moment of the
        // tap.
        assertEquals(0, state(60001, "宫保鸡丁"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // 配菜 done: the dish waits in 烹饪 (slot 2), and the board of 配菜 is empty
        assertEquals(2, state(60001, "宫保鸡丁"));
        assertTrue(texts(root, new ArrayList<>()).contains("暂无菜品"));
    }

    @Test
    public void searchKeepsOnlyMatchingDishes() {
        View root = open();
        TextView search = root.findViewById(cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.id.key_word_et);
        search.setText("鱼香");
        // Each text change is followed by a 2 second idle so any filtering posted to the main
        // looper has run before the cards are checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // With 鱼香 typed, no card shows 宫保鸡丁, so card() gives null.
        assertEquals(null, card(root, "宫保鸡丁"));
        search.setText("宫保");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(card(root, "宫保鸡丁") != null);
    }

    @Test
    public void processTypeChoiceOpensTheMainScreen() {
        cn.valririo.www.valririo_pos_android_new.main.SelectProcessTypeActivity choice =
                Robolectric.buildActivity(cn.valririo.www.valririo_pos_android_new.main.SelectProcessTypeActivity.class).setup().get();
        // The whole-order button must store process type 3 and model 整单模式, clear the
        // need-to-select flag and start MainFoodActivity.
        choice.findViewById(cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.id.whole_order_btn).performClick();
        assertEquals(3, app.kds.KdsSettings.getProcessType());
        assertEquals("整单模式", app.kds.KdsSettings.getOperateModel());
        assertEquals(false, config.AppConfig.getNeedSelectProcess());
        assertEquals(MainFoodActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkTipShowsOnlyWhileTheCloudCannotBeReached() throws Exception {
        // a cloud that answers a second late: the tip check at onResume runs before the probe's answer
        com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sleeps on the server's own thread, so the answer comes a real second late
        // and looper idling cannot hurry it.
        slow.createContext("/", exchange -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        slow.start();
        ConfigStore.put(PayConstants.BASE_URL_SETTING, "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        // reload() makes PayConstants take up the base URL just stored.
        PayConstants.reload();
        open();
        // Straight after open the probe has not been answered, and no tip may show while an answer
        // is still pending.
        assertFalse(tipShown());
        Thread.sleep(1500); // the late answer arrives: the cloud is up
        // The idle runs whatever the late answer posted to the main looper.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(tipShown());
        slow.stop(0);
        ConfigStore.put(PayConstants.BASE_URL_SETTING, cloud.getBaseUrl());
        PayConstants.reload();
        // Back on the working cloud, a pause-stop-restart-resume cycle reruns the onResume check,
        // which must still leave the tip hidden.
        screen.pause().stop().restart().resume(); // back from another screen
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(tipShown());

        int closed;
        // Binding port 0 takes a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so connections are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ConfigStore.put(PayConstants.BASE_URL_SETTING, "http://127.0.0.1:" + closed + "/");
        PayConstants.reload();
        screen.pause().stop().restart().resume();
        // The refused connection must bring the tip up, and its result does not arrive at once,
        // hence await.
        await(this::tipShown);
        // After dismissal the tip stays away for the next second, yet 600 ms later (1.6 s in all)
        // the still-unreachable cloud shows it again.
        tip().dismiss();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(tipShown());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(tipShown());
    }

    private boolean tipShown() {
        return tip() != null;
    }

    /**
     * Robolectric keeps dismissed dialogs in its shown list, so only a DialogOperateTip that is
     * still showing counts. Otherwise the result is null.
     */
    private static android.app.Dialog tip() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DialogOperateTip && dialog.isShowing()) return dialog;
        }
        return null;
    }
}
