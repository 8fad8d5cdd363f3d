package app.reminder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.kds2.VoiceReminderType;
import cn.valririo.www.hostclient.communication.common.ClientActionType;
import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse.ClientActionDetailItem;
import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse.ClientActionItem;
import cn.valririo.www.hostclient.objects.PendingOrderItem;

/** Reminder targets of a notice: a moved dish is one transfer on its new table; others by their action. */
public class ReminderTargetFinderTest {

    private static ClientActionDetailItem detail(long tableUid, ClientActionType type, long itemUid, long productUid) {
        PendingOrderItem item = new PendingOrderItem();
        item.setUid(itemUid);
        item.setProductUid(productUid);
        ClientActionItem action = new ClientActionItem();
        action.setClientActionType(type);
        action.setPendingOrderItems(Collections.singletonList(item));
        ClientActionDetailItem detail = new ClientActionDetailItem();
        detail.setTableUid(tableUid);
        detail.setActionItems(Collections.singletonList(action));
        return detail;
    }

    @Test
    public void movedDishIsATransferAndTheMatchersSeeProductUids() {
        List<ClientActionDetailItem> details = Arrays.asList(
                detail(501, ClientActionType.Remove, 61001, 101),
                detail(502, ClientActionType.Add, 61001, 101),
                detail(503, ClientActionType.Add, 63001, 102),
                detail(504, ClientActionType.PartRemove, 64001, 999));
        List<ReminderTargetFinder.ReminderTarget> targets = ReminderTargetFinder.INSTANCE.collectReminderTargets(
                details, uid -> uid < 900, uid -> uid < 900, (table, product) -> product < 900);
        assertEquals(Arrays.asList(
                new ReminderTargetFinder.ReminderTarget(502, VoiceReminderType.TRANSFER),
                new ReminderTargetFinder.ReminderTarget(503, VoiceReminderType.NEW_ORDER),
                new ReminderTargetFinder.ReminderTarget(504, VoiceReminderType.REFUND)), targets);
    }
}
