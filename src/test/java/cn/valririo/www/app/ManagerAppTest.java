/*
 * Checks under Robolectric that the application instance is the one the test runtime created and
 * that its handler runs on the main looper. It also checks that a restart finishes the open screen
 * and starts the launcher screen with the clear-task flag set.
 */
package cn.valririo.www.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.valririo.www.valririo_pos_android_new.activity.loginout.WelcomeActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagerAppTest {

    @Test
    public void appStartsWithMainHandler() {
        assertSame(RuntimeEnvironment.getApplication(), ManagerApp.getInstance());
        assertSame(Looper.getMainLooper(), ManagerApp.getInstance().getHandler().getLooper());
    }

    @Test
    public void restartFinishesScreensAndRelaunchesLauncherInClearedTask() {
        // setup() takes the screen through create, start and resume, so there is an open activity
        // for the restart to finish.
        ActivityController<WelcomeActivity> screen = Robolectric.buildActivity(WelcomeActivity.class).setup();

        ManagerApp.restart();

        assertTrue(screen.get().isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // Masking keeps only the clear-task bit, so any other flags on the intent do not affect
        // the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
