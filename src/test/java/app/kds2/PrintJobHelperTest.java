/*
 * Runs PrintJobHelper against a local PrinterServer, covering two paths: printing items to the
 * make device, and testing the link to the control device through a callback. Setup starts the
 * server and points printer 1 at 127.0.0.2. Each test then sets the KdsSettings device IP it
 * needs.
 */
package app.kds2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.kds.KdsSettings;
import cloudstub.CloudTestSupport;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;
import config.PrinterConfig;
import printerstub.PrinterServer;
import printerstub.PrinterTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PrintJobHelperTest {
    private PrinterServer printer;

    @Before
    public void setUp() throws Exception {
        printer = PrinterTestSupport.startPrinter();
        PrinterConfig.setPrinter1Ip("127.0.0.2");
    }

    @After
    public void tearDown() throws Exception {
        printer.stop();
    }

    @Test
    public void makeDevicePrintGoesToTheMakeDevice() throws Exception {
        KdsSettings.setMakeDevIp("127.0.0.1");
        // One empty item is printed, and the expected text shows a blank order number with the
        // takeout type.
        PrintJobHelper.printItems(Collections.singletonList(new KitchenProductItem()), 5);

        // Waits up to ten seconds for a single printed job.
        List<String> printed = printer.awaitPrinted(1, 10_000);
        assertEquals(1, printed.size());
        assertTrue(printed.get(0), printed.get(0).contains("单号：\n类型：外卖\n时间："));
    }

    @Test
    public void controlDeviceLinkTestReportsOnTheMainThread() throws Exception {
        KdsSettings.setControlDevIp("127.0.0.1");
        Object[] result = new Object[2];
        // The results go into an array because a lambda can only capture effectively final locals.
        PrintJobHelper.TestCallback callback = (connected, message) -> {
            result[0] = connected;
            result[1] = message;
        };
        PrintJobHelper.testConnection(6, callback);
        // Polls until the callback has fired, since the result arrives after testConnection
        // returns.
        CloudTestSupport.await(() -> result[0] != null);
        assertEquals(true, result[0]);
        assertTrue(AppFlags.devLinkMade);
        // A successful link test leaves nothing printed on the server.
        assertTrue("a link test prints nothing", printer.getPrinted().isEmpty());

        KdsSettings.setControlDevIp("127.0.0.2"); // nothing listens there: the replacement is on 127.0.0.1 only
        // Clearing the result makes the next await wait for the new callback instead of seeing the
        // earlier one.
        result[0] = null;
        PrintJobHelper.testConnection(6, callback);
        CloudTestSupport.await(() -> result[0] != null);
        assertEquals(false, result[0]);
        assertNotNull(result[1]);
        // A failed link clears the flag that the earlier success had set.
        assertFalse(AppFlags.devLinkMade);
    }
}
