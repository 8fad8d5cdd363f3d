/*
 * Drives ReportActivity under Robolectric against a local cloud server that is started before each
 * test and stopped after it, with the demo account signed in. One test grants an auth id, clicks a
 * report tile and waits for the started intent. It then checks that the intent targets
 * ReportDetailActivity with a title and a URL built from the server's base URL, an auth redirect
 * token and an encoded report path. The other test grants nothing and expects only the permission
 * toast, with no activity started.
 */
package cn.valririo.www.valririo_pos_android_new.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    /**
     * Kept so tearDown can stop the same server after every test, whether it passed or failed.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void permittedReportOpensItsDetailPage() {
        // Grants this auth id to the signed-in account before the activity is built, so the click
        // below is expected to open the report instead of refusing it.
        AppConfig.loginAccount.getAuthIds().add(1765851439923874387L);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        activity.findViewById(R.id.real_time_business_summary).performClick();

        // The detail page is not started within the click itself, so the test polls with await
        // instead of asserting straight after performClick.
        CloudTestSupport.await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("实时营业概览", detail.getStringExtra("title"));
        // The URL is checked only by prefix and suffix because the token between them changes from
        // run to run; the suffix holds the report path URL-encoded, with %2F standing for '/'.
        assertTrue(detail.getStringExtra("url").startsWith(cloud.getBaseUrl() + "auth/redirect?token="));
        assertTrue(detail.getStringExtra("url").endsWith("%2FClientFrame%2FReport%2FRealTimeBusinessSummary&isGoToCloud=false&forClientFrame=true"));
    }

    @Test
    public void reportWithoutPermissionOnlyTellsSo() {
        // No auth id is added here, so product_sale is refused at once: the toast can be read
        // synchronously, and getNextStartedActivity must be null because the refusal starts
        // nothing.
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        activity.findViewById(R.id.product_sale).performClick();
        assertEquals("您无此报表权限，请联系管理员在云端为您进行授权", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
