/*
 * Builds each dining-car receipt from model objects parsed by Gson, sends it through
 * PrinterConfig.taskDispatcher, and checks fragments of the text the PrinterServer received. The
 * print helper dispatches one receipt and returns the first printed job, while the reprint test
 * dispatches two receipts and reads the second. The expected strings fix the column alignment, the
 * three-decimal quantities and amounts, and the control bytes printed after each title.
 */
package app.print.diningcar;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.hardware.printer.oject.BaseReceiptPrinter;
import cn.valririo.www.mo.diningCar.DiningCarHandover;
import cn.valririo.www.mo.diningCar.DiningCarInOrder;
import cn.valririo.www.mo.diningCar.DiningCarOrderPages;
import cn.valririo.www.mo.diningCar.DiningCarOutOrder;
import cn.valririo.www.mo.diningCar.ProduceOrder;
import config.PrinterConfig;
import printerstub.PrinterServer;
import printerstub.PrinterTestSupport;

/** Each dining-car receipt printed through the print queue, as the printer received it. */
@RunWith(RobolectricTestRunner.class)
public class DiningCarReceiptsTest {
    /**
     * The shared in-order has 10 taken, 3 returned and 7 sold. The in-order receipt lists only the
     * 3, while the settlement receipt lists all three figures.
     */
    private static final String IN_ORDER = "{orderNo:'IN001',updateItems:[{productName:'卤鸡腿',productUnitName:'个',"
            + "takeQuantity:10,backQuantity:3,sellQuantity:7}]}";
    private final Gson gson = new Gson();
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
     * Reads only the first printed job, so each test that uses this helper dispatches exactly one
     * receipt.
     */
    private String print(BaseReceiptPrinter receipt) throws InterruptedException {
        PrinterConfig.taskDispatcher.dispatch(receipt);
        return printer.awaitPrinted(1, 10_000).get(0);
    }

    @Test
    public void inOrderReceipt() throws Exception {
        String text = print(new DiningCarInOrderReceipt(gson.fromJson(IN_ORDER, DiningCarInOrder.class), "2026-12-16 18:00"));
        assertTrue(text, text.contains("餐车入库单<1B>E<00>\n入库时间：2026-12-16 18:00\n餐车单号：IN001\n"));
        // The stored quantity comes from backQuantity 3, not from takeQuantity 10.
        assertTrue(text, text.contains("商品名称        入库数量\n卤鸡腿          3.000个\n"));
    }

    @Test
    public void outOrderReceipt() throws Exception {
        // An out-order item uses takeQuantity and its own unit field, takeQuantityProductUnitName,
        // which gives 10.000箱.
        DiningCarOutOrder order = gson.fromJson("{orderNo:'OUT7',items:[{productName:'卤鸡腿',takeQuantity:10,"
                + "takeQuantityProductUnitName:'箱'}]}", DiningCarOutOrder.class);
        String text = print(new DiningCarOutOrderReceipt(order, "2026-12-16 08:00"));
        assertTrue(text, text.contains("餐车出库单<1B>E<00>\n出库时间：2026-12-16 08:00\n餐车单号：OUT7\n"));
        assertTrue(text, text.contains("卤鸡腿          10.000箱\n"));
    }

    @Test
    public void dailyReceiptSumsOrdersAndMergesItemsByBarcode() throws Exception {
        // The two orders sum to 100+20.5=120.5 receivable, 90+20.5=110.5 received, 40+20.5=60.5
        // cash, 50+0=50 online and 10+0=10 gap.
        DiningCarOrderPages pages = gson.fromJson("{diningCarOrders:["
                + "{totalReceivable:100,cashTotalAmount:40,onlinePaymentTotalAmount:50,totalReceipts:90,gap:10,"
                + "items:[{productBarcode:'B1',productName:'卤鸡腿',productUnitName:'个',takeQuantity:10,sellQuantity:7,backQuantity:3}]},"
                + "{totalReceivable:20.5,cashTotalAmount:20.5,onlinePaymentTotalAmount:0,totalReceipts:20.5,gap:0,"
                + "items:[{productBarcode:'B1',productName:'卤鸡腿',productUnitName:'个',takeQuantity:5,sellQuantity:5,backQuantity:0}]}]}",
                DiningCarOrderPages.class);
        String text = print(new DiningCarOrderReceipt(pages, "2026-12-16"));
        assertTrue(text, text.contains("餐车日结<1B>E<00>\n日结日期：2026-12-16\n"));
        assertTrue(text, text.contains("共2个餐车单\n--------------------------------\n应收总额： 120.500\n实收总额： 110.500\n"
                + "实收线上： 50.000\n实收现金： 60.500\n结算差价： 10.000\n"));
        // Both items carry barcode B1 and merge into one line. Take is 10+5=15, back is 3+0=3 and
        // sell is 7+5=12, printed in that order.
        assertTrue(text, text.contains("卤鸡腿          15.000个 3.000个 12.000个\n"));
    }

    @Test
    public void dailyReceiptReprintedSumsTheSameQuantities() throws Exception {
        // The second B1 item has only a barcode and a takeQuantity, yet the merged line still
        // shows the first item's name and unit.
        DiningCarOrderPages pages = gson.fromJson("{diningCarOrders:[{items:[{productBarcode:'B1',productName:'卤鸡腿',"
                + "productUnitName:'个',takeQuantity:10}]},{items:[{productBarcode:'B1',takeQuantity:5}]}]}", DiningCarOrderPages.class);
        PrinterConfig.taskDispatcher.dispatch(new DiningCarOrderReceipt(pages, "2026-12-16"));
        // The same pages object is printed twice, and the second job still shows 15. Printing
        // therefore does not carry sums over from the first receipt built on these pages.
        PrinterConfig.taskDispatcher.dispatch(new DiningCarOrderReceipt(pages, "2026-12-16"));
        String text = printer.awaitPrinted(2, 10_000).get(1);
        // Missing back and sell quantities print as 0.000.
        assertTrue(text, text.contains("卤鸡腿          15.000个 0.000个 0.000个\n"));
    }

    @Test
    public void settlementReceipt() throws Exception {
        DiningCarHandover handover = gson.fromJson("{totalReceivable:70,onlinePaymentTotalAmount:30,cashTotalAmount:35,gap:5}",
                DiningCarHandover.class);
        // The settlement receipt takes start and end times, the handover totals, and the in-order
        // that supplies its item lines.
        String text = print(new DiningCarSettlementReceipt("08:00", "18:00", handover, gson.fromJson(IN_ORDER, DiningCarInOrder.class)));
        assertTrue(text, text.contains("餐车结算<1B>E<00>\n开始时间：08:00\n结束时间：18:00\n餐车单号：IN001\n"));
        assertTrue(text, text.contains("卤鸡腿          10.000个 3.000个 7.000个\n"));
        // Settlement amounts end in 元 and have no space after the colon, unlike the daily receipt.
        assertTrue(text, text.contains("应收总额：70.000元\n实收线上：30.000元\n实收现金：35.000元\n结算差价：5.000元\n"));
    }

    @Test
    public void produceReceiptWrapsLongNames() throws Exception {
        ProduceOrder order = gson.fromJson("{uid:42,createDatetime:'2026-12-16 11:30',items:[{productName:'招牌秘制红烧肉套餐大份',"
                + "quantity:2,productUnitName:'份'}]}", ProduceOrder.class);
        String text = print(new ProduceOrderReceipt(order));
        assertTrue(text, text.contains("前厅出品<1B>E<00>\n出品时间：2026-12-16 11:30\n出品单号：42\n"));
        // The name column is 16 display columns wide, with each Chinese character taking two. The
        // first 7 characters fill 14 columns plus 2 spaces before the quantity, and the remaining
        // 4 wrap onto the next line.
        assertTrue(text, text.contains("招牌秘制红烧肉  2.000份\n套餐大份\n"));
    }
}
