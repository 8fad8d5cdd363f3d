/*
 * Feeds readings through SerialScale and checks two things: what ScaleWeightHelper shows in a
 * TextView, and whether it judges the weight stable. Setup selects scale type 1 before start,
 * builds an activity holding the view, and requires start to return true. Fed readings reach the
 * view only after the main looper has been idled.
 */
package app.kds2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import app.kds.ConfigStore;
import device.SerialScale;

@RunWith(RobolectricTestRunner.class)
public class ScaleWeightHelperTest {
    private TextView weightView;
    private ScaleWeightHelper helper;

    @Before
    public void startTheHelperOnASerialScale() {
        ConfigStore.put("scale_type", "1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        weightView = new TextView(activity);
        activity.setContentView(weightView);
        helper = new ScaleWeightHelper();
        assertTrue(helper.start(weightView, BigDecimal.ONE));
    }

    @Test
    public void aRepeatedReadingOfTheScaleIsJudgedStable() throws Exception {
        // stableWeight is a private field, so the test reads it by reflection.
        Field stable = ScaleWeightHelper.class.getDeclaredField("stableWeight");
        stable.setAccessible(true);

        SerialScale.feed(new BigDecimal("0.01"));
        ShadowLooper.idleMainLooper();
        assertEquals("0.01", weightView.getText().toString());
        // A single reading is not yet judged stable.
        assertFalse(stable.getBoolean(helper));

        SerialScale.feed(new BigDecimal("0.01"));
        ShadowLooper.idleMainLooper();
        // The same 0.01 arriving a second time turns the flag to stable.
        assertTrue(stable.getBoolean(helper));
        helper.release();
    }

    @Test
    public void aReadingWithoutWeightLeavesTheShownOneBeforeItUntouched() {
        SerialScale.feed(new BigDecimal("0.25"));
        // A null reading follows 0.25, and once both have been processed the view still shows
        // 0.25.
        SerialScale.feed(null);
        ShadowLooper.idleMainLooper();
        assertEquals("0.25", weightView.getText().toString());
        helper.release();
    }
}
