/*
 * Drives HistoryOrderActivity against a local CloudServer started before each test and stopped
 * after it. setUp signs in as the demo account, resets LocalDatabase and inserts one ticket with
 * uid 9001 before building the activity, so the ticket list has a row to check. Each test presses
 * a button twice and expects a different toast the second time, so the server keeps its state
 * between calls within a test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import kitchen.LocalDatabase;

@RunWith(RobolectricTestRunner.class)
public class HistoryOrderActivityTest {
    private CloudServer cloud;
    private HistoryOrderActivity activity;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        // The database is reset before inserting, so the ticket list holds only this one ticket.
        LocalDatabase.reset();
        ContentValues ticket = new ContentValues();
        ticket.put("uid", 9001L);
        ticket.put("datetime", "2026-12-16 11:20:00");
        LocalDatabase.getDatabase().insert("ticket", null, ticket);
        activity = Robolectric.buildActivity(HistoryOrderActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.ticket_lv)).setItemChecked(0, true);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Toasts are cleared first so that await waits for the reply to this click, not an earlier
     * toast, because the reply comes back asynchronously.
     */
    private String replyTo(int button) {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        CloudTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void invoiceVoidShowsTheServiceReplyOrItsRefusal() {
        // The first void echoes the ticket uid 9001; the second press of the same button gets the
        // refusal text instead.
        assertEquals("發票 9001 已作廢", replyTo(R.id.void_invoice_btn));
        assertEquals("發票已作廢", replyTo(R.id.void_invoice_btn));
    }

    @Test
    public void taxRefundSucceedsOnceThenFails() {
        assertEquals("Tax refund successful!", replyTo(R.id.tax_refund_btn));
        assertEquals("Tax refund fail!", replyTo(R.id.tax_refund_btn));
    }
}
