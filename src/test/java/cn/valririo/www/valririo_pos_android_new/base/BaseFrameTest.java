/*
 * Checks the BaseActivity lifecycle hooks and the callback wiring of BaseDialogFragment. The
 * nested Screen activity records each hook call, so the test can assert that setupViews runs
 * before initData and that each runs exactly once. It also checks that isActive and isForeground
 * follow pause and closePage. The dialog test registers both callback interfaces, shows the dialog
 * on Screen, confirms with an Intent, and asserts the order in which the listeners hear it and
 * that the dialog is gone.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFrameTest {

    /**
     * Public and static so Robolectric can instantiate it as an activity; it sets a plain
     * FrameLayout as content, then calls afterSetContentView and initViews itself, and these are
     * expected to drive the two hooks below.
     */
    public static class Screen extends BaseActivity {
        /**
         * Hook names in call order; the test compares this to an exact list, so a repeated call
         * would show up as a duplicate entry.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
            afterSetContentView();
            initViews();
        }

        @Override
        public boolean setupViews() {
            calls.add("setupViews");
            return true;
        }

        @Override
        protected boolean initData() {
            calls.add("initData");
            return true;
        }
    }

    @Test
    public void contentHooksRunOnceInOrderAndLifeFlagsFollowTheScreen() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertEquals(List.of("setupViews", "initData"), screen.calls);
        assertTrue(screen.isActive() && screen.isForeground());

        // Pausing alone should clear the foreground flag while the screen stays active; only
        // closePage clears isActive.
        controller.pause();
        assertFalse(screen.isForeground());
        screen.closePage();
        assertFalse(screen.isActive());
    }

    @Test
    public void dialogConfirmFiresBothListenerShapesAndCloses() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        BaseDialogFragment dialog = new BaseDialogFragment();
        List<String> heard = new ArrayList<>();
        dialog.setCallback(new BaseDialogFragment.Callback() {
            public void onConfirm(Intent data) { heard.add("confirm " + data.getAction()); }
            public void onCancel() { heard.add("cancel"); }
            public void onNeutral() { heard.add("neutral"); }
        });
        dialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            public void onConfirmed(Intent data) { heard.add("confirmed"); }
            public void onCancelled() { heard.add("cancelled"); }
            public void onDismissed() { heard.add("dismissed"); }
        });
        dialog.show(screen);
        // show posts its fragment transaction to the main looper, so the looper is idled before
        // isShowing is read; the same is done after confirm so the dismissal has run.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());

        dialog.confirm(new Intent("ok"));
        ShadowLooper.idleMainLooper();

        // Callback hears the confirm first, then DialogCallback's onConfirmed, then onDismissed
        // from closing; none of the cancel or neutral methods fire.
        assertEquals(List.of("confirm ok", "confirmed", "dismissed"), heard);
        assertFalse(dialog.isShowing());
    }
}
