package app.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.mo.CategorySaleStatistics;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import kitchen.LocalDatabase;

/** Category sale figures of the tickets since sign-in: refunds subtract, other cashiers' and reversed tickets are left out. */
@RunWith(RobolectricTestRunner.class)
public class CategorySaleReportTest {
    private final Gson gson = new Gson();

    private static SdkCashier cashier(long uid) {
        SdkCashier cashier = new SdkCashier();
        cashier.setUid(uid);
        return cashier;
    }

    private void ticket(long uid, String datetime, int reversed, int refund, SdkCashier cashier, String payMethod) {
        ContentValues head = new ContentValues();
        head.put("uid", uid);
        head.put("datetime", datetime);
        head.put("reversed", reversed);
        head.put("refund", refund);
        head.put("sdkCashier", gson.toJson(cashier));
        LocalDatabase.getDatabase().insert("ticket", null, head);
        ContentValues payment = new ContentValues();
        payment.put("ticketUid", uid);
        payment.put("payMethod", payMethod);
        payment.put("amount", "0");
        LocalDatabase.getDatabase().insert("ticketPayment", null, payment);
    }

    private void item(long uid, long ticketUid, long categoryUid, String qty, String amount) {
        SdkCategory category = new SdkCategory();
        category.setUid(categoryUid);
        SdkProduct product = new SdkProduct();
        product.setSdkCategory(category);
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("ticketUid", ticketUid);
        values.put("sdkProduct", gson.toJson(product));
        values.put("quantity", qty);
        values.put("totalAmount", amount);
        LocalDatabase.getDatabase().insert("ticketItem", null, values);
    }

    @Before
    public void setUp() {
        // The database is one per test JVM: the report starts from empty tables.
        LocalDatabase.reset();
    }

    @Test
    public void figuresPerCategoryFromThisCashiersUnreversedTickets() {
        ticket(1, "2026-12-16 11:00:00", 0, 0, cashier(1), "现金");
        item(11, 1, 10, "2", "56");
        item(12, 1, 10, "1", "26");
        item(13, 1, 20, "1", "8");
        ticket(2, "2026-12-16 11:30:00", 0, 1, null, "现金");
        item(21, 2, 10, "1", "26");
        ticket(3, "2026-12-16 11:40:00", 0, 0, cashier(2), "现金");
        item(31, 3, 10, "1", "28");
        ticket(4, "2026-12-16 11:50:00", 1, 0, cashier(1), "现金");
        item(41, 4, 10, "1", "28");
        ticket(5, "2026-12-16 09:00:00", 0, 0, cashier(1), "现金");
        item(51, 5, 10, "1", "28");

        List<CategorySaleStatistics> list = CategorySaleReport.buildCategorySaleStatistics("2026-12-16 10:00:00", cashier(1));
        assertEquals(2, list.size());
        CategorySaleStatistics hot = list.get(0);
        assertEquals(10, hot.getSdkCategory().getUid());
        assertEquals(2, hot.getSaleCount());
        assertEquals(0, new BigDecimal("56").compareTo(hot.getSaleAmount()));
        assertEquals(0, new BigDecimal("2").compareTo(hot.getSaleProductQty()));
        assertEquals(1, hot.getSdkTicketPayments().size());
        assertEquals(0, new BigDecimal("56").compareTo(hot.getSdkTicketPayments().get(0).getAmount()));
        assertEquals(0, new BigDecimal("8").compareTo(list.get(1).getSaleAmount()));
    }

    @Test
    public void aTicketThatCannotBeReadFailsTheReportInsteadOfCuttingItShort() {
        ticket(1, "2026-12-16 11:00:00", 0, 0, cashier(1), "现金");
        item(11, 1, 10, "1", "28");
        ContentValues noProduct = new ContentValues();
        noProduct.put("uid", 12);
        noProduct.put("ticketUid", 1);
        noProduct.put("quantity", "1");
        noProduct.put("totalAmount", "8");
        LocalDatabase.getDatabase().insert("ticketItem", null, noProduct);

        assertThrows(RuntimeException.class, () -> CategorySaleReport.buildCategorySaleStatistics("2026-12-16 10:00:00", cashier(1)));
    }
}
