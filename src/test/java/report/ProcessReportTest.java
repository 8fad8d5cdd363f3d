/*
 * Checks that process reports reach a stub cloud server carrying the signed-in account and the
 * report fields, and that a report is also written to the main log. Delivery happens in the
 * background, so each test polls until the stub holds one event before asserting.
 */
package report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class ProcessReportTest {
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
    public void telemetryEventIsLoggedAndReachesTheCloud() throws Exception {
        // Of the thirteen arguments, the test checks only the order uid, the process name and the
        // last one, sent as maxWait.
        ProcessReport.reportOrderComplete(7001L, "A1", 2L, "烹饪", 1, 2, 3, "2026-12-16 11:30:00", true, 1, "外卖", false, 12L);
        CloudTestSupport.await(() -> cloud.getEvents().size() == 1);

        JsonObject event = cloud.getEvents().get(0);
        assertEquals(ProcessReport.REPORT_PATH, event.get("path").getAsString());
        assertEquals("orderComplete", event.get("event").getAsString());
        assertEquals("demo", event.get("account").getAsString());
        assertEquals(7001L, event.get("orderUid").getAsLong());
        assertEquals("烹饪", event.get("processName").getAsString());
        assertEquals(12L, event.get("maxWait").getAsLong());
        String log = new String(Files.readAllBytes(Logger.fileOf(Logger.MAIN_FILE).toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("\"event\":\"orderComplete\""));
    }

    @Test
    public void webOrderKitchenStateReachesTheCloud() {
        // Order 7001 with notice type 5 and state -1 goes to the web order state path rather than
        // the report path.
        ProcessReport.send(7001L, 5, -1);
        CloudTestSupport.await(() -> cloud.getEvents().size() == 1);

        JsonObject event = cloud.getEvents().get(0);
        assertEquals(ProcessReport.WEB_ORDER_STATE_PATH, event.get("path").getAsString());
        assertEquals(7001L, event.get("orderUid").getAsLong());
        assertEquals(5, event.get("noticeType").getAsInt());
        assertEquals(-1, event.get("state").getAsInt());
    }
}
