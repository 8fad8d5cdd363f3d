package app.kds.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kotlin.collections.SetsKt;

/** The quantity and visibility rules that completing, reverting and the whole-order board rest on. */
public class KitchenRulesTest {

    private static QtyStateCalculator.StateQty row(int state, int qty) {
        return new QtyStateCalculator.StateQty(state, qty);
    }

    @Test
    public void revertModesFollowTheQuantity() {
        QtyStateCalculator.RebackResult part = QtyStateCalculator.calculateReback(5, 2, 1, 0);
        assertEquals(QtyStateCalculator.RebackMode.PARTIAL, part.getMode());
        assertEquals(Arrays.asList(row(1, 3), row(0, 2)), part.getRows());
        assertEquals(QtyStateCalculator.RebackMode.FULL, QtyStateCalculator.calculateReback(5, 7, 1, 0).getMode());
        assertEquals(QtyStateCalculator.RebackMode.NONE, QtyStateCalculator.calculateReback(5, 0, 1, 0).getMode());
        assertEquals(QtyStateCalculator.RebackMode.NONE, QtyStateCalculator.calculateReback(5, 2, 0, 0).getMode());
    }

    @Test
    public void movingQuantityMergesIntoTheNextStateAndDropsEmptyRows() {
        List<QtyStateCalculator.StateQty> rows = Arrays.asList(row(0, 2), row(2, 1));
        assertEquals(Arrays.asList(row(0, 1), row(2, 2)), QtyStateCalculator.redistributeQty(rows, 0, 1, 2));
        assertEquals(Collections.singletonList(row(2, 3)), QtyStateCalculator.redistributeQty(rows, 0, 5, 2));
        // nothing in the operated state: the same rows come back (the caller then writes nothing)
        assertSame(rows, QtyStateCalculator.redistributeQty(rows, 4, 1, 2));
    }

    @Test
    public void wholeOrderBoardKeepsOnlyTheStationsDishes() {
        KitchenOrderMo table5 = new KitchenOrderMo();
        table5.setUniqueUid(1);
        table5.setTableUid(5);
        table5.setOrderSource("堂食");
        KitchenOrderMo table6 = new KitchenOrderMo();
        table6.setUniqueUid(2);
        table6.setTableUid(6);
        table6.setOrderSource("堂食");
        Map<Long, KitchenOrderMo> orders = new HashMap<>();
        orders.put(1L, table5);
        orders.put(2L, table6);
        KitchenProductItem fish = item(1, 100);
        KitchenProductItem rice = item(1, 200);
        KitchenProductItem soup = item(2, 100);

        List<KitchenOrderMo> shown = KitchenOrderFilter.filterOrders(Arrays.asList(fish, rice, soup), orders,
                i -> true, i -> true,
                new KitchenOrderFilter.StationConstraints(SetsKt.setOf(100L), SetsKt.setOf(5L), SetsKt.setOf("堂食")),
                (source, codes) -> ChannelCodes.matchesChannel(source, codes));

        assertEquals(Collections.singletonList(table5), shown);
        assertEquals(Collections.singletonList(fish), table5.getProductItems());
        assertEquals(SetsKt.setOf("堂食", "外卖"), ChannelCodes.parseChannelNames(" 堂食,外卖,, "));
    }

    private static KitchenProductItem item(long orderUid, long productUid) {
        KitchenProductItem item = new KitchenProductItem();
        item.setOrderUniqueUid(orderUid);
        item.setProductUid(productUid);
        return item;
    }
}
