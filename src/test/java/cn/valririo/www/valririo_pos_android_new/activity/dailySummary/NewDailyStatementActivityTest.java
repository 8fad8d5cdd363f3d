/*
 * Tests the daily statement screen against local stub cloud and printer servers. Before each test
 * it signs in as the demo account, resets the click guard and starts the activity fresh. pick sets
 * times through the screen's own date-time picker fragment. The tests then check the query rows,
 * the commit toast and printout, and the range validation toasts.
 */
package cn.valririo.www.valririo_pos_android_new.activity.dailySummary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDateTimePicker;
import printerstub.PrinterServer;
import printerstub.PrinterTestSupport;

@RunWith(RobolectricTestRunner.class)
public class NewDailyStatementActivityTest {
    private CloudServer cloud;
    private NewDailyStatementActivity activity;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        // The fast-click guard remembers the clicks of earlier tests, whose clock started over.
        java.lang.reflect.Field clicks = cn.valririo.www.util.ClickUtil.class.getDeclaredField("LAST_CLICK_TIMES");
        clicks.setAccessible(true);
        ((java.util.Map<?, ?>) clicks.get(null)).clear();
        // Built after sign-in and the reset, so the screen starts from that state.
        activity = Robolectric.buildActivity(NewDailyStatementActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stop the stub cloud so the next test can start its own.
        cloud.stop();
    }

    /** Picks a time through the screen's picker, as a user does. */
    private void pick(int field, int year, int month, int day, int hour, int minute) {
        // Clicking the time field opens the picker fragment tagged ValririoDateTimePicker.
        activity.findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        ValririoDateTimePicker picker = (ValririoDateTimePicker) activity.getSupportFragmentManager()
                .findFragmentByTag("ValririoDateTimePicker");
        // DatePicker months are zero-based, so month 12 is passed as 11.
        picker.datePicker.updateDate(year, month - 1, day);
        picker.timePicker.setHour(hour);
        picker.timePicker.setMinute(minute);
        picker.getView().findViewById(R.id.picker_confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the fast-click guard
    }

    private String text(RecyclerView list, int row, int view) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which is
        // why the await also checks that row 1 has a holder.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(view)).getText().toString();
    }

    @Test
    public void statementOfADateRangeThenCommitted() {
        // A one-hour range on a single day, inside the rules tested below.
        pick(R.id.start_time_tv, 2026, 12, 16, 11, 0);
        pick(R.id.end_time_tv, 2026, 12, 16, 12, 0);
        assertEquals("2026-12-16 11:00", ((TextView) activity.findViewById(R.id.start_time_tv)).getText().toString());

        activity.findViewById(R.id.query_btn).performClick();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The cloud reply arrives asynchronously, so wait until both rows are bound.
        CloudTestSupport.await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("销售", text(list, 0, R.id.name_tv));
        assertEquals("店长", text(list, 1, R.id.name_tv));
        assertEquals("1笔", text(list, 1, R.id.qty_tv));
        // The cashier row shows its count as 1笔 and its amount as ¥54.00, with two decimals.
        assertEquals("¥54.00", text(list, 1, R.id.amount_tv));

        // Reset so the await sees only the commit's toast, not earlier ones.
        ShadowToast.reset();
        activity.findViewById(R.id.commit_btn).performClick();
        CloudTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("日结成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommitPrintsTheCommittedRangeNotTheOneShownBefore() throws Exception {
        PrinterServer printer = PrinterTestSupport.startPrinter();
        try {
            pick(R.id.start_time_tv, 2026, 12, 16, 11, 0);
            pick(R.id.end_time_tv, 2026, 12, 16, 12, 0);
            // Commits straight after picking, with no query shown first. The printout must still
            // contain the cashier row for the picked range.
            activity.findViewById(R.id.commit_btn).performClick();
            CloudTestSupport.await(() -> !printer.getPrinted().isEmpty());
            String text = printer.getPrinted().get(0);
            assertTrue(text, text.contains("店长"));
        } finally {
            printer.stop();
        }
    }

    @Test
    public void rangeRulesStopTheQuery() {
        // The end falls an hour before the start, which trips the order rule.
        pick(R.id.start_time_tv, 2026, 12, 10, 12, 0);
        pick(R.id.end_time_tv, 2026, 12, 10, 11, 0);
        activity.findViewById(R.id.query_btn).performClick();
        assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());

        // From the 10th at 12:00 to the 14th at 12:00 is four days, over the three-day limit.
        pick(R.id.end_time_tv, 2026, 12, 14, 12, 0);
        activity.findViewById(R.id.query_btn).performClick();
        assertEquals("查询时间跨度不能超过3天", ShadowToast.getTextOfLatestToast());
    }
}
