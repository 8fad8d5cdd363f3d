package app.kds.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.kds.KdsRuntimeState;
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess;
import cn.valririo.www.hostclient.communication.PosLinkTest;
import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.OrderBatch;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;
import cn.valririo.www.vo.SdkRestaurantTable;
import hostorder.PendingOrderDao;
import hostorder.PendingOrderItemDao;
import kitchen.KitchenItemManager;
import kitchen.LocalDatabase;
import kitchen.RestaurantTableDao;
import kitchen.SyncRestaurantKdsProcessDao;

/** The kitchen rebuild from the stored pending orders: marks, changes, and cleared tables kept. */
@RunWith(RobolectricTestRunner.class)
public class KitchenOrderSyncTest {

    @Before
    public void setUp() {
        LocalDatabase.reset();
        KdsRuntimeState.openHostClient = true;
        SyncRestaurantKdsProcess cook = new SyncRestaurantKdsProcess();
        cook.setUid(2);
        cook.setSortOrder(2);
        SyncRestaurantKdsProcessDao.INSTANCE.replaceAll(Collections.singletonList(cook));
        SdkRestaurantTable a1 = new SdkRestaurantTable();
        a1.setUid(501);
        a1.setName("A1");
        SdkRestaurantTable a2 = new SdkRestaurantTable();
        a2.setUid(502);
        RestaurantTableDao.INSTANCE.replaceAll(Arrays.asList(a1, a2));
    }

    private static PendingOrderItem item(long uid, long orderUid, String qty, boolean followUp, DishesStatus status) {
        PendingOrderItem item = new PendingOrderItem();
        item.setUid(uid);
        item.setPendingOrderUid(orderUid);
        item.setProductUid(101);
        item.setProductName("宫保鸡丁");
        item.setQty(new BigDecimal(qty));
        item.setSellPrice(new BigDecimal("28"));
        item.setDishesStatus(status);
        OrderBatch batch = new OrderBatch();
        batch.setInitialOrder(!followUp);
        item.setOrderBatch(batch);
        return item;
    }

    private static void order(long uid, long tableUid, PendingOrderItem... items) {
        PendingOrder order = new PendingOrder();
        order.setUid(uid);
        order.setTableUid(tableUid);
        order.setCreatedDateTime("2026-12-16 12:00:00");
        PendingOrderDao.INSTANCE.insertOrReplace(order);
        for (PendingOrderItem item : items) {
            PendingOrderItemDao.INSTANCE.insertOrReplace(item);
        }
    }

    private static List<KitchenProductItem> rows(long orderUid) {
        return KitchenItemManager.getInstance().queryItems("orderUid=?", new String[]{String.valueOf(orderUid)});
    }

    private static void rebuildUntil(java.util.function.BooleanSupplier done) {
        KitchenOrderSync.INSTANCE.requestSync(null);
        PosLinkTest.await(done);
    }

    @Test
    public void followUpAndUrgedItemsAreMarkedAndAChangeReachesTheRows() {
        order(1, 501, item(11, 1, "2", false, DishesStatus.Normal), item(12, 1, "1", true, DishesStatus.UrgentProduction));
        rebuildUntil(() -> rows(1).size() == 2);
        KitchenProductItem first = rows(1).stream().filter(r -> r.getUid() == 11).findFirst().get();
        KitchenProductItem added = rows(1).stream().filter(r -> r.getUid() == 12).findFirst().get();
        assertFalse(first.getIsChaseProduct() || first.getIsQuickProduct());
        assertTrue(added.getIsChaseProduct() && added.getIsQuickProduct());
        assertEquals(2, first.getV2_state());

        // A part return: the item's quantity falls from 2 to 1; the urged item leaves the order.
        order(1, 501, item(11, 1, "1", false, DishesStatus.Normal));
        PendingOrderItemDao.INSTANCE.delete(12);
        rebuildUntil(() -> rows(1).size() == 1 && rows(1).get(0).getQty().compareTo(BigDecimal.ONE) == 0);
    }

    @Test
    public void clearedTableOrdersKeepTheirRowsUntilTheyLoseThem() {
        order(1, 501, item(11, 1, "1", false, DishesStatus.Normal));
        order(2, 502, item(21, 2, "1", false, DishesStatus.Normal));
        rebuildUntil(() -> rows(1).size() == 1 && rows(2).size() == 1);

        // The cashier clears both tables; only order 1 is protected (as the main screen does for a 6004 sync).
        PendingOrderDao.INSTANCE.delete(1);
        PendingOrderDao.INSTANCE.delete(2);
        ProtectedOrderStore.INSTANCE.removePendingOrders(Collections.singletonList(1L));
        rebuildUntil(() -> rows(2).isEmpty());
        assertEquals(1, rows(1).size());
        assertEquals(Collections.singleton(1L), ProtectedOrderStore.INSTANCE.getProtectedOrderUids());
    }
}
