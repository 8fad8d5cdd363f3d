/*
 * Sends kitchen tickets and test pages through the shared print dispatcher to a stub printer on
 * loopback and checks the text the stub receives, with control bytes shown as hex in angle
 * brackets. A stub is started before each test and stopped after it, and printer 1 is pointed at
 * it.
 */
package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import app.kds.ConfigStore;
import cn.valririo.www.hardware.printer.oject.KitchenPrintTask;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;
import config.PrinterConfig;
import printerstub.PrinterServer;
import printerstub.PrinterTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PrintQueueTest {
    private PrinterServer printer;

    @Before
    public void setUp() throws Exception {
        printer = PrinterTestSupport.startPrinter();
    }

    @After
    public void tearDown() throws Exception {
        printer.stop();
    }

    /**
     * Every dish carries order number A012 and is marked dine-in, which the ticket header shows as
     * its number and type lines.
     */
    private static KitchenProductItem dish(String name, String qty, String remarks) {
        KitchenProductItem item = new KitchenProductItem();
        item.setName(name);
        item.setQty(new BigDecimal(qty));
        item.setProductUnitName("份");
        item.setRemarksAndAttributes(remarks);
        item.setNumberName("A012");
        item.setIsDine(1);
        return item;
    }

    @Test
    public void kitchenTicketPrintsEachDishInTheSetCopies() throws Exception {
        ConfigStore.put("PrintCount", "1");
        List<KitchenProductItem> items = Arrays.asList(dish("宫保鸡丁", "2", "少辣"), dish("米饭", "1", null));
        PrinterConfig.taskDispatcher.addTask(new KitchenPrintTask(items, "炒锅"));

        // Prints are awaited for up to ten seconds because they reach the stub asynchronously.
        String text = printer.awaitPrinted(1, 10_000).get(0);
        assertTrue(text, text.startsWith("<1B>@<1C>&"));
        assertTrue(text, text.contains("<1B>E<01>炒锅<1B>E<00>\n单号：A012\n类型：堂食\n"));
        assertTrue(text, text.contains("<1D>!<11>宫保鸡丁 ×2份<1D>!<00>\n  少辣\n<1D>!<11>米饭 ×1份<1D>!<00>\n"));
        // Splitting on the first dish name gives three pieces only if the name occurs twice, so
        // the received text must hold two copies of the ticket.
        assertEquals("two copies, each cut", 3, text.split("宫保鸡丁").length);
        assertTrue(text, text.endsWith("<1D>VB<00>"));
    }

    @Test
    public void printerTestPageReachesTheNamedPrinter() throws Exception {
        // Printer 1's address is cleared, so the page can reach the stub only through the address
        // passed to printTest.
        PrinterConfig.setPrinter1Ip("");
        PrinterConfig.taskDispatcher.printTest("127.0.0.1", 1);

        String text = printer.awaitPrinted(1, 10_000).get(0);
        assertTrue(text, text.contains("打印测试\n时间："));
        assertTrue(text, text.contains("打印机类型：1\n"));
    }

    @Test
    public void unreachablePrinterDropsItsJobAndTheQueueGoesOn() throws Exception {
        PrinterConfig.taskDispatcher.printTest("127.0.0.2", 0);
        PrinterConfig.taskDispatcher.printTest("127.0.0.1", 1);

        List<String> printed = printer.awaitPrinted(2, 3_000);
        assertEquals(1, printed.size());
        assertTrue(printed.get(0), printed.get(0).contains("打印机类型：1"));
    }
}
