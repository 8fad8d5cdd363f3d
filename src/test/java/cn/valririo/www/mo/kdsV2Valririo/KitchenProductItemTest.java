/*
 * Checks two item rules. The overtime flag compares the item's time with
 * KdsRuntimeState.timeoutMinute, falling back to 20 minutes when that is empty. State 2 counts as
 * unfinished, while 3 and -1 do not.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import app.kds.KdsRuntimeState;

@RunWith(RobolectricTestRunner.class)
public class KitchenProductItemTest {

    private static String minutesAgo(int minutes) {
        // The long literal makes minutes * 60_000L a long product, so large minute counts cannot
        // overflow int.
        return DateUtils.dateToStr(new Date(System.currentTimeMillis() - minutes * 60_000L));
    }

    @Test
    public void overtimeUsesTheDishTimeoutMinutes() {
        String saved = KdsRuntimeState.timeoutMinute;
        try {
            KitchenProductItem item = new KitchenProductItem();
            // Before the settings are loaded the timeout is 20 minutes.
            KdsRuntimeState.timeoutMinute = "";
            item.setDatetime(minutesAgo(25));
            assertTrue(item.isTimeOutWarnV2());
            item.setDatetime(minutesAgo(10));
            assertFalse(item.isTimeOutWarnV2());

            KdsRuntimeState.timeoutMinute = "5";
            // The item is still 10 minutes old, so with a 5-minute timeout it is overdue.
            assertTrue(item.isTimeOutWarnV2());
        } finally {
            // The static is restored in finally so that later tests see the original timeout even
            // if an assertion fails.
            KdsRuntimeState.timeoutMinute = saved;
        }
    }

    @Test
    public void onlyEvenStatesAreUnfinished() {
        KitchenProductItem item = new KitchenProductItem();
        item.setV2_state(2);
        assertTrue(item.isUnCompleteProcess());
        item.setV2_state(3);
        assertFalse(item.isUnCompleteProcess());
        item.setV2_state(-1);
        assertFalse(item.isUnCompleteProcess());
    }
}
