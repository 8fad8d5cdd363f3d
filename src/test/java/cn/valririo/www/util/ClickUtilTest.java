/*
 * Checks ClickUtil.isFastClick against Robolectric's controllable clock. A repeat call with no
 * time passed counts as fast, and each key, like the keyless form, keeps its own timer.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClickUtilTest {

    @Test
    public void fastClickIsTrackedPerKey() {
        assertFalse(ClickUtil.isFastClick("onItemDel"));
        assertTrue(ClickUtil.isFastClick("onItemDel"));
        // Another key and the keyless guard keep their own timers.
        assertFalse(ClickUtil.isFastClick());
        assertTrue(ClickUtil.isFastClick());

        // After 500 ms on the shadow clock, both guards report not fast, so the window is no
        // longer than that.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));

        assertFalse(ClickUtil.isFastClick("onItemDel"));
        assertFalse(ClickUtil.isFastClick());
    }
}
