/*
 * Exercises shared dialog and loading UI on a minimal BaseActivity subclass. It covers
 * DialogOperateTip's confirm and cancel buttons, and LoadingDialog closing only on LoadingEvents
 * posted to the Otto bus with its own tag. It also covers the handover started through
 * IntentNavigator. Screen records each LoadingEvent handed to its @Subscribe method, and the
 * handover test polls that list to learn that the background work has reported back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.kds2.BasePopupDialog;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.vo.SdkCashier;
import config.AppConfig;
import navigation.IntentNavigator;

@RunWith(RobolectricTestRunner.class)
public class CommonUiTest {

    /** A screen that listens for loading events, as the main screen does. */
    public static class Screen extends BaseActivity {
        /**
         * Events in arrival order; the handover test expects exactly one.
         */
        final List<LoadingEvent> events = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // An empty FrameLayout is enough content for dialogs to attach to.
            setContentView(new FrameLayout(this));
        }

        @Subscribe
        public void onLoadingEvent(LoadingEvent event) {
            events.add(event);
        }
    }

    /**
     * Builds a LoadingEvent with status 1 for the given tag; the test expects that status to close
     * the dialog with a matching tag.
     */
    private static LoadingEvent done(String tag) {
        LoadingEvent event = new LoadingEvent();
        event.setTag(tag);
        event.setStatus(1);
        return event;
    }

    @Test
    public void tipShowsItsMessageAndConfirmOrCancelReachTheCallback() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        List<String> heard = new ArrayList<>();
        BasePopupDialog.DialogCallback callback = new BasePopupDialog.DialogCallback() {
            public void onResult(Intent intent) { heard.add("result"); }
            public void onCancel() { heard.add("cancel"); }
        };

        // Both factories, newInstance here and create below, are covered. The callback is set
        // after show(), and clicks still reach it.
        DialogOperateTip tip = DialogOperateTip.newInstance(screen);
        tip.show();
        tip.setCallback(callback);
        tip.setTipText("确认清空本地订单？");
        assertEquals("确认清空本地订单？", ((TextView) tip.findViewById(R.id.tip_message_tv)).getText().toString());
        // Confirm dismisses the dialog and calls onResult. Cancel below dismisses its dialog and
        // calls onCancel, so heard ends as result then cancel.
        tip.findViewById(R.id.tip_confirm_tv).performClick();
        assertFalse(tip.isShowing());

        DialogOperateTip second = DialogOperateTip.create(screen);
        second.show();
        second.setCallback(callback);
        second.findViewById(R.id.tip_cancel_tv).performClick();
        assertFalse(second.isShowing());
        assertEquals(List.of("result", "cancel"), heard);
    }

    @Test
    public void loadingDialogShowsItsTextAndClosesOnlyOnItsOwnTag() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Two dialogs with different tags are shown at once, so the test can tell a tag match
        // apart from closing every dialog.
        LoadingDialog mine = LoadingDialog.create("mine", "交班中…");
        LoadingDialog other = LoadingDialog.newInstance("other", "查询中…");
        mine.show(screen);
        other.show(screen);
        // Idle so the dialogs' views exist before loading_tv is read.
        ShadowLooper.idleMainLooper();
        assertEquals("交班中…", ((TextView) mine.getView().findViewById(R.id.loading_tv)).getText().toString());

        // Only the dialog whose tag equals the event's tag closes; the other keeps showing.
        BusProvider.getInstance().post(done("mine"));
        ShadowLooper.idleMainLooper();
        assertFalse(mine.isShowing());
        assertTrue(other.isShowing());
    }

    @Test
    public void handOverSignsTheCashierOutAndClosesTheLoadingDialogWithCallBackCode1() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // A signed-in cashier must exist, so the test can see the handover clear it.
        AppConfig.session.setLoginCashier(new SdkCashier());
        // As BaseMainActivity.showHandoverDialog does it.
        String tag = screen.tempPath + "handover";
        LoadingDialog loading = LoadingDialog.create(tag, "交班中…");
        loading.show(screen);
        // Starts the handover. Its completion arrives later as a LoadingEvent on the bus.
        IntentNavigator.open(screen, null, tag);
        // Polls up to 200 times, 10 ms apart (about 2 s), idling the main looper each time so
        // posted work and bus delivery can run.
        for (int i = 0; i < 200 && screen.events.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // One more idle lets the dialog react to the event before the assertions.
        ShadowLooper.idleMainLooper();

        assertEquals(1, screen.events.size());
        LoadingEvent event = screen.events.get(0);
        assertEquals(tag, event.getTag());
        assertEquals(1, event.getStatus());
        // A callBackCode of 1 marks the handover result. The dialog has closed, and the session no
        // longer holds a cashier.
        assertEquals(1, event.getCallBackCode());
        assertFalse(loading.isShowing());
        assertNull(AppConfig.session.getLoginCashier());
    }
}
