/*
 * Exercises KitchenItemManager against the local database, which is reset before each test. The
 * tests cover splitting a row into child rows by quantity, mirroring a host-client change into the
 * split and ext tables and a callback, reading, merging and deleting synced rows by v2_state,
 * lookup by markNo, the order of the finished list, adding missing columns to an older table, and
 * removing children when quantity falls. Host-client mode and its callback live in static
 * KdsRuntimeState, so they are reset after every test.
 */
package kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import app.kds.KdsRuntimeState;

import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItemExt;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductSplitExt;
import cn.valririo.www.mo.kdsV2Valririo.ProductCompleteScanCode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kitchen item store (table kitchenProductItem) as the main screen uses it. */
@RunWith(RobolectricTestRunner.class)
public class KitchenItemManagerTest {
    private final KitchenItemManager manager = KitchenItemManager.getInstance();

    @Before
    public void emptyTables() {
        LocalDatabase.reset();
    }

    @After
    public void leaveHostClientMode() {
        KdsRuntimeState.openHostClient = false;
        KdsRuntimeState.productItemExtCallback = null;
    }

    /**
     * Fills a row with price 12.5 and productUid 100 plus uid; the datetime ends in "0" plus the
     * uid, so uids 1 to 9 give seconds 01 to 09.
     */
    private static KitchenProductItem item(long uniqueUid, long uid, String name, int qty, int state) {
        KitchenProductItem item = new KitchenProductItem();
        item.setUniqueUid(uniqueUid);
        item.setUid(uid);
        item.setProductUid(100L + uid);
        item.setName(name);
        item.setPrice(new BigDecimal("12.5"));
        item.setQty(new BigDecimal(qty));
        item.setV2_state(state);
        item.setDatetime("2026-01-01 10:00:0" + uid);
        return item;
    }

    @Test
    public void insertSplitsQuantityIntoChildrenThatMoveOnOneByOne() {
        // Quantity 3 gives three child rows plus the parent, four rows in all, and each child
        // keeps the parent's price.
        manager.insertItem(item(1L, 1L, "鱼香肉丝", 3, 0));

        List<KitchenProductItem> children = manager.findChildren(1L);
        assertEquals(3, children.size());
        assertEquals(4, manager.queryItems(null, null).size());
        assertEquals(new BigDecimal("12.5"), children.get(0).getPrice());

        KitchenProductItem first = children.get(0);
        first.setV2_state(1);
        // Saving one child at state 1 makes it the row that the state-1 list returns.
        manager.updateItemWithParent(first);
        assertEquals(first.getUniqueUid(), manager.getSortedItemsByState(1).get(0).getUniqueUid());
        // After one child moved on, 3 rows are still returned for state 0.
        assertEquals(3, manager.getSortedByState(0).size());
    }

    @Test
    public void hostClientChangeAlsoGoesToTheSplitAndExtTables() {
        KdsRuntimeState.openHostClient = true;
        List<KitchenProductItemExt> sent = new ArrayList<>();
        KdsRuntimeState.productItemExtCallback = sent::addAll;
        KitchenProductSplitExt split = new KitchenProductSplitExt();
        split.setSourceUid(9L);
        split.setSplitUid(5L);
        split.setQty("2");
        // A split record is stored with source 9 and split 5, before item 5 is inserted.
        KitchenProductSplitDao.INSTANCE.replaceBySource(9L, Collections.singletonList(split));
        manager.insertItem(item(5L, 5L, "宫保鸡丁", 2, 0));
        // With host-client on and this split record present, inserting item 5 with quantity 2
        // creates no children.
        assertTrue(manager.findChildren(5L).isEmpty());

        KitchenProductItem stored = manager.findByUniqueUid(5L);
        stored.setV2_state(2);
        manager.updateItemWithParent(stored);

        // The update reaches the split ext for 5 and the KitchenProductItemDao row, and the
        // callback gets exactly one ext.
        assertEquals(2, KitchenProductSplitDao.INSTANCE.getSplitExt(5L).getV2_state());
        assertEquals(2, KitchenProductItemDao.INSTANCE.query("uid=?", new String[]{"5"}).get(0).getV2_state());
        assertEquals(1, sent.size());
    }

    @Test
    public void syncedItemsAreReadQuickFirstMergedSetAndDeletedByState() {
        KitchenProductItem quick = item(3L, 3L, "米饭", 1, 0);
        quick.setQuickProduct(true);
        quick.setProductUid(101L);
        manager.insertAll(Arrays.asList(item(1L, 1L, "米饭", 1, 0), item(2L, 2L, "汤", 2, 0), quick));

        List<KitchenProductItem> waiting = manager.getSortedByState(0);
        assertEquals(3, waiting.size());
        // The quick row was inserted last but is returned first for state 0.
        assertEquals(3L, manager.queryItems("v2_state=?", new String[]{"0"}).get(0).getUniqueUid());

        // Rows 1 and 3 are both 米饭 with productUid 101 (100 + 1, and 101 set directly), so merging
        // yields two entries, the first with quantity 2 made of two rows.
        List<KitchenProductItem> merged = manager.getMergedItems(waiting, true, true);
        assertEquals(2, merged.size());
        assertEquals(new BigDecimal(2), merged.get(0).getMergedItemAllQty());
        assertEquals(2, merged.get(0).getMergedList().size());

        KitchenProductItemExt ext = new KitchenProductItemExt();
        ext.setUid(2L);
        ext.setV2_state(1);
        manager.updateV2States(Collections.singletonList(ext));
        // The ext with uid 2 moves only row 2 to state 1, so deleting state 1 removes exactly that
        // row and two rows remain.
        assertEquals(1, manager.deleteByState(1));
        assertNull(manager.findByUniqueUid(2L));
        assertEquals(2, manager.queryItems(null, null).size());
    }

    @Test
    public void scanByMarkNoKeepsItemsWhoseUidAndParentSumsMatchApart() {
        // a has uid 1 and parent 2, b has uid 2 and parent 1, so both sums are 3; C has no markNo
        // and is not found.
        KitchenProductItem a = item(11L, 1L, "A", 1, 0);
        a.setParentProductUniqueUid(2L);
        a.setMarkNo(8L);
        KitchenProductItem b = item(12L, 2L, "B", 1, 0);
        b.setParentProductUniqueUid(1L);
        b.setMarkNo(8L);
        manager.insertItem(a);
        manager.insertItem(b);
        manager.insertItem(item(13L, 13L, "C", 1, 0));

        ProductCompleteScanCode code = new ProductCompleteScanCode();
        code.setMarkNo(8L);
        List<KitchenProductItem> found = manager.findItemsByScanCode(code);

        // The two rows come back separately, each with quantity 1, not merged into one row of 2.
        assertEquals(2, found.size());
        assertEquals(BigDecimal.ONE, found.get(0).getQty());
    }

    @Test
    public void finishedListPutsNewestFirstAndRowsWithoutTimeLast() {
        List<KitchenProductItem> items = new ArrayList<>();
        for (int i = 1; i <= 40; i++) {
            KitchenProductItem row = item(i, i, "菜" + i, 1, 1);
            // Every third row (i = 3, 6, …, 39), 13 rows in all, has no end time, and the other 27
            // have end times ending at minute i.
            row.setPickWorkEndTime(i % 3 == 0 ? null : String.format("2026-01-01 10:%02d:00", i));
            items.add(row);
        }
        // A fixed seed makes the shuffled insert order the same on every run.
        Collections.shuffle(items, new java.util.Random(7));
        for (KitchenProductItem row : items) {
            manager.insertItem(row);
        }

        List<KitchenProductItem> finished = manager.getSortedItemsByState(1);

        assertEquals("2026-01-01 10:40:00", finished.get(0).getPickWorkEndTime());
        assertNull(finished.get(39).getPickWorkEndTime());
        // Rows with end times come first, newest first, so the first row without time sits at
        // index 27 and the last index, 39, has none.
        assertEquals(27, finished.indexOf(finished.stream().filter(r -> r.getPickWorkEndTime() == null).findFirst().get()));
    }

    @Test
    public void tableOfAnEarlierVersionGetsTheMissingColumns() {
        // Dropping two columns recreates the older table shape; createTable must then add them
        // back before inserting.
        LocalDatabase.getDatabase().execSQL("ALTER TABLE kitchenProductItem DROP COLUMN sortSourceUid");
        LocalDatabase.getDatabase().execSQL("ALTER TABLE kitchenProductItem DROP COLUMN ReceivedSubtotal");
        manager.createTable();
        KitchenProductItem stored = item(1L, 1L, "米饭", 1, 0);
        stored.setSortSourceUid(9L);
        manager.insertAll(Collections.singletonList(stored));
        // The value written to an added column reads back.
        assertEquals(9L, manager.findByUniqueUid(1L).getSortSourceUid());
    }

    @Test
    public void quantityDropWithOperatedChildrenDeletesTheOthers() {
        // The parent has quantity 3 and isParent 1, so the insert creates three children.
        KitchenProductItem three = item(1L, 1L, "鱼香肉丝", 3, 0);
        three.setIsParent(1);
        manager.insertItem(three);
        List<KitchenProductItem> children = manager.findChildren(1L);
        ContentValues operated = new ContentValues();
        operated.put("isOperated", 1);
        for (int i = 0; i < 2; i++) {
            // Two of the children are marked operated directly in the table, without going through
            // the manager.
            LocalDatabase.getDatabase().update("kitchenProductItem", operated, "uniqueUid=?",
                    new String[]{String.valueOf(children.get(i).getUniqueUid())});
        }
        KitchenProductItem parent = manager.findByUniqueUid(1L);
        parent.setQty(BigDecimal.ONE);
        // Lowering the parent to quantity 1 clears its parent flag, and afterwards no children are
        // found under it.
        manager.updateItemAndChildren(parent, true);

        assertEquals(0, manager.findByUniqueUid(1L).getIsParent());
        assertTrue(manager.findChildren(1L).isEmpty());
    }
}
