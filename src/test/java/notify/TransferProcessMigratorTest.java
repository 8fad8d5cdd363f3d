/*
 * Checks that a dish moved between tables carries its kitchen process state from the removed item
 * to the added one. A transfer is given as a Remove detail on one table plus an Add detail on
 * another, and the migrator is expected to return true when it moved a state and false for an Add
 * on its own.
 */
package notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import cn.valririo.www.hostclient.communication.common.ClientActionType;
import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse.ClientActionDetailItem;
import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse.ClientActionItem;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItemExt;
import kitchen.KitchenProductItemDao;
import kitchen.LocalDatabase;

/** A dish moved to another table keeps the process state it had reached. */
@RunWith(RobolectricTestRunner.class)
public class TransferProcessMigratorTest {

    /**
     * Wraps one pending item in one action on one table; every item gets product uid 101, so a
     * removed item and an added item share a product.
     */
    private static ClientActionDetailItem detail(long tableUid, ClientActionType type, long itemUid) {
        PendingOrderItem item = new PendingOrderItem();
        item.setUid(itemUid);
        item.setProductUid(101);
        ClientActionItem action = new ClientActionItem();
        action.setClientActionType(type);
        action.setPendingOrderItems(Collections.singletonList(item));
        ClientActionDetailItem detail = new ClientActionDetailItem();
        detail.setTableUid(tableUid);
        detail.setActionItems(Collections.singletonList(action));
        return detail;
    }

    @Test
    public void movedDishTakesTheStateOfTheOneItLeft() {
        // This class has no before-each hook, so the test empties the tables itself.
        LocalDatabase.reset();
        KitchenProductItemExt cooking = new KitchenProductItemExt();
        cooking.setUid(61001);
        cooking.setV2_state(3);
        KitchenProductItemDao.INSTANCE.insertAll(Collections.singletonList(cooking));

        // Item 61001, stored in state 3, leaves table 501 while item 62001 arrives on table 502;
        // 62001 is then expected to hold state 3.
        assertTrue(TransferProcessMigrator.INSTANCE.migrate(Arrays.asList(
                detail(501, ClientActionType.Remove, 61001), detail(502, ClientActionType.Add, 62001))));
        assertEquals(3, KitchenProductItemDao.INSTANCE.queryList("uid=?", new String[]{"62001"}).get(0).getV2_state());
        // A plain new dish is no transfer.
        assertFalse(TransferProcessMigrator.INSTANCE.migrate(Collections.singletonList(detail(503, ClientActionType.Add, 63001))));
    }
}
