/*
 * Checks that parseFlowOutReturnNotify fills a notice from a SyncDefinitionItem read by GsonUtils,
 * in three shapes: separate field expressions with the uid in the condition, an items field alone,
 * and a whole notice serialized in one field.
 */
package cn.valririo.www.vo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import cn.leapad.valririo.sync.SyncDefinitionItem;
import cn.valririo.www.util.GsonUtils;

@RunWith(RobolectricTestRunner.class)
public class FlowOutReturnNotifyTest {
    /**
     * The items value is itself a JSON array inside a JSON string, so it is escaped twice; its
     * single row has quantity 2.
     */
    private static final String ITEMS = "{\"field\":{\"name\":\"items\"},\"parameter\":"
            + "\"[{\\\"barcode\\\":\\\"690\\\",\\\"productName\\\":\\\"可乐\\\",\\\"originalQuantity\\\":2}]\"}";

    @Test
    public void noticeIsReadFromTheSyncItemsExpressions() {
        // The company parameter is a quoted string that comes back without quotes, the one-digit
        // hour comes back zero-padded, and uid 88 is read from the condition expressions.
        SyncDefinitionItem item = GsonUtils.fromJson("{\"assignExpressions\":["
                + "{\"field\":{\"name\":\"company\"},\"parameter\":\"\\\"示例餐厅\\\"\"},"
                + "{\"field\":{\"name\":\"datetime\"},\"parameter\":\"2026-12-16 9:05:00\"}," + ITEMS + "],"
                + "\"condition\":{\"conditionExpressions\":[{\"field\":{\"name\":\"uid\"},\"parameter\":\"88\"}]}}",
                SyncDefinitionItem.class);

        FlowOutReturnNotify notify = new FlowOutReturnNotify().parseFlowOutReturnNotify(item);

        assertEquals(88, notify.getUid());
        assertEquals("示例餐厅", notify.getCompany());
        assertEquals("2026-12-16 09:05:00", notify.getDatetime());
        assertEquals("可乐", notify.getItems().get(0).getProductName());
        assertEquals(new BigDecimal(2), notify.getItems().get(0).getOriginalQuantity());
    }

    @Test
    public void withoutAUidTheSameContentGetsTheSameUid() {
        // Without a uid in the input, two separate parses of the same content give the same
        // positive uid.
        SyncDefinitionItem item = GsonUtils.fromJson("{\"assignExpressions\":[" + ITEMS + "]}", SyncDefinitionItem.class);

        FlowOutReturnNotify first = new FlowOutReturnNotify().parseFlowOutReturnNotify(item);
        FlowOutReturnNotify second = new FlowOutReturnNotify().parseFlowOutReturnNotify(item);

        assertTrue(first.getUid() > 0);
        assertEquals(first.getUid(), second.getUid());
        // A missing datetime is filled with 19 characters, the length of "yyyy-MM-dd HH:mm:ss".
        assertEquals(19, first.getDatetime().length());
    }

    @Test
    public void aWholeNoticeWithoutDatetimeGetsTheCurrentTime() {
        // The notify field carries a whole notice in serializedParameter; uid and company come
        // from it, and the absent datetime is filled in the pattern checked below.
        SyncDefinitionItem item = GsonUtils.fromJson("{\"assignExpressions\":[{\"field\":{\"name\":\"notify\"},"
                + "\"serializedParameter\":\"{\\\"uid\\\":77,\\\"company\\\":\\\"示例餐厅\\\"}\"}]}", SyncDefinitionItem.class);

        FlowOutReturnNotify notify = new FlowOutReturnNotify().parseFlowOutReturnNotify(item);

        assertEquals(77, notify.getUid());
        assertTrue(notify.getDatetime(), notify.getDatetime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }
}
