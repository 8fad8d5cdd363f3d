/*
 * Each test hands a template receipt to the shared print dispatcher and reads back the text that
 * the loopback printer replacement received, checking its lines and control sequences. setUp signs
 * in an account whose company and account name appear in the output. Tests that overwrite the
 * static template32 get it restored in tearDown.
 */
package cn.valririo.www.hardware.printer.oject;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.vo.H5PrintContent;
import cn.valririo.www.vo.H5SuperPrintContent;
import cn.valririo.www.vo.SdkUser;
import config.AppConfig;
import config.PrintConfig;
import config.PrinterConfig;
import printerstub.PrinterServer;
import printerstub.PrinterTestSupport;

/** Template receipts in each mode, printed through the print queue, as the printer received them. */
@RunWith(RobolectricTestRunner.class)
public class H5PrintFormatterTest {
    /**
     * A format string: the first %s fills takeMoney and the second fills couponCode. One order
     * therefore gives both the coupon case ("56", "CP99") and the zero, no-coupon case ("0", "").
     * Gson accepts its single-quoted keys.
     */
    private static final String ORDER = "{orderNum:'W1',datetime:'2026-12-16 12:00',allCnt:'2',originalAmount:'56',"
            + "discountAmount:'56',takeMoney:'%s',payment:'微信',couponCode:'%s',"
            + "prepaidCardCosts:[{cardNumber:'C1',balance:50,amount:'10'},{cardNumber:'C2',balance:0,amount:'5'}],"
            + "printLists:[{productName:'宫保鸡丁',price:'28',num:'2',totalAmount:'56'}]}";
    private final Gson gson = new Gson();
    /**
     * Read when each test instance is built, before any test changes it, so tearDown can put the
     * static back.
     */
    private final String template32 = PrintConfig.template32;
    private PrinterServer printer;

    @Before
    public void setUp() throws Exception {
        printer = PrinterTestSupport.startPrinter();
        SdkUser user = new SdkUser();
        user.setAccount("demo");
        user.setCompany("小店");
        AppConfig.loginAccount = user;
    }

    @After
    public void tearDown() throws Exception {
        PrintConfig.template32 = template32;
        printer.stop();
    }

    private String print(H5PrintFormatter receipt) throws InterruptedException {
        PrinterConfig.taskDispatcher.dispatch(receipt);
        // Waits up to 10 000 ms for one job and returns its text.
        return printer.awaitPrinted(1, 10_000).get(0);
    }

    @Test
    public void rawTemplateMapsStylesAndPrintsTheInvoiceAsQrCode() throws Exception {
        // A raw template text. The expected output has the two styled lines wrapped in control
        // sequences, and the invoice markup turned into QR commands around a link holding the
        // account and the order number.
        String text = print(new H5PrintFormatter("[[大字]]\r\n[%粗体%]\n#{电子发票}##订单号W123订单号##"));
        assertTrue(text, text.contains("<1D>!<11>大字<1D>!<00>\n<1B>E<01>粗体<1B>E<00>\n<1D>(k<03><00>1C<06><1D>(k"));
        assertTrue(text, text.contains("invoice/Home/MyInvoice?account=demo&webOrderNo=W123<1D>(k<03><00>1Q0\n"));
    }

    @Test
    public void superOrderPrintsTheTicketOfOneWindow() throws Exception {
        H5SuperPrintContent order = gson.fromJson("{company:'小店总部',markNo:'18',deliveryType:'堂食',orderNum:'W9',"
                + "originalAmount:'40',allCnt:'2',discountAmount:'38',payment:'现金',takeMoney:'38',printLists:["
                + "{windowName:'面档',product:[{productName:'牛肉面',price:'20',num:'1',totalAmount:'20'}]},"
                + "{windowName:'饮品',product:[{comboUid:'c1',comboInfo:'午市套餐',productName:'柠檬茶',price:'18',num:'1',"
                + "totalAmount:'18',attributeName:'少冰'}]}]}", H5SuperPrintContent.class);
        // Index 1 picks the second printLists entry. Only that window's combo, product and
        // attribute print, and the first window's product must be absent.
        String text = print(new H5PrintFormatter(order, 1));
        assertTrue(text, text.contains("小店总部<1B>E<00>\n取餐口:饮品\n牌号:18\n"));
        assertTrue(text, text.contains("\n午市套餐\n柠檬茶"));
        assertTrue(text, text.contains("(少冰)\n"));
        assertTrue(text, text.contains("原价：40      总数：2\n现价：38      支付：现金\n实收：38\n"));
        assertFalse(text, text.contains("牛肉面"));
    }

    @Test
    public void configuredTemplateFillsItemsAndPrintsTheCouponBarcode() throws Exception {
        String text = print(new H5PrintFormatter(gson.fromJson(String.format(ORDER, "56", "CP99"), H5PrintContent.class)));
        assertTrue(text, text.contains("<1B>E<01>小店<1B>E<00>\n单据号：W1\n下单时间：2026-12-16 12:00\n"));
        assertTrue(text, text.contains("\n宫保鸡丁         28   2    56\n"));
        assertTrue(text, text.contains("应收：56  实收：56\n支付方式：微信\n"));
        assertTrue(text, text.contains("<1D>kI<06>{BCP99\n优惠券码：CP99\n"));
    }

    @Test
    public void longNameFillsTheSpacesAfterItsPlaceholderBeforeWrapping() throws Exception {
        // Six spaces follow the name placeholder. The expected text shows the ten-character name
        // giving its first seven characters before the amount and its last three on the next line.
        PrintConfig.template32 = "#item\n#{商品名称}      #{小计}\n#item\n";
        String order = String.format(ORDER, "56", "").replace("宫保鸡丁", "宫保鸡丁加辣大份套餐");
        String text = print(new H5PrintFormatter(gson.fromJson(order, H5PrintContent.class)));
        assertTrue(text, text.contains("宫保鸡丁加辣大       56\n份套餐 "));
    }

    @Test
    public void prepaidBlockSingleItemMarkerAndNoInvoiceAtZero() throws Exception {
        // The #item-预付卡 block repeats once per prepaidCardCosts entry, and the plain #item block
        // holds the product rows. With takeMoney 0 the invoice line must be left out.
        PrintConfig.template32 = "#item-预付卡\n卡#{预付卡卡号} 余额#{预付卡余额} 消费#{预付卡消费}\n#item\n商品\n#item\n"
                + "发票#{电子发票}\n合计#{总计}\n";
        String text = print(new H5PrintFormatter(gson.fromJson(String.format(ORDER, "0", ""), H5PrintContent.class)));
        assertTrue(text, text.contains("卡C1 余额50 消费10\n卡C2 余额0 消费5\n"));
        assertTrue(text, text.contains("商品\n宫保鸡丁"));
        assertTrue(text, text.contains("\n合计56\n"));
        assertFalse(text, text.contains("发票"));
    }
}
