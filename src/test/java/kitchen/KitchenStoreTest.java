/*
 * Runs the kitchen display's local tables and DAOs against real SQLite under Robolectric, writing
 * rows through a DAO and reading them back to check round trips, filters, upserts and deletes. The
 * database handle and the two runtime callbacks outlive a single test, so the before-each hook
 * empties the tables and clears both callbacks. The state-change test installs recorders on those
 * callbacks before its DAO calls, so it can count what the DAOs pass on to the peer.
 */
package kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.kds.KdsRuntimeState;

import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess;
import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo;
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMoExt;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductSplitExt;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import hostorder.PendingOrderItemDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tencent.wcdb.database.SQLiteDatabase;

/** The local tables and their DAOs, on real SQLite. */
@RunWith(RobolectricTestRunner.class)
public class KitchenStoreTest {

    /**
     * Runs before every test; without it, rows and callbacks left by an earlier test would change
     * the size checks below.
     */
    @Before
    public void emptyTables() {
        // The handle is kept for the process, so rows of an earlier test are still there.
        LocalDatabase.reset();
        // Cleared so that recorder lambdas installed by one test do not keep collecting in later
        // tests.
        KdsRuntimeState.orderExtCallback = null;
        KdsRuntimeState.productSplitExtCallback = null;
    }

    /**
     * The uid doubles as uniqueUid and gives the name "T" + uid, so uid 2 is named "T2", which a
     * later name lookup checks.
     */
    private static KitchenOrderMo order(long uid, String datetime, int state, String source) {
        KitchenOrderMo order = new KitchenOrderMo();
        order.setUid(uid);
        order.setUniqueUid(uid);
        order.setNumberName("T" + uid);
        order.setDatetime(datetime);
        order.setV2_state(state);
        order.setOrderSource(source);
        return order;
    }

    @Test
    public void databaseOpensOnceAddsColumnsAndResetEmptiesTables() {
        SQLiteDatabase db = LocalDatabase.getDatabase();
        // Both calls must return the identical handle, not merely an equal one.
        assertSame(db, LocalDatabase.getDatabase());
        LocalDatabase.addColumnIfMissing("kitchenOrder", "extraNote", "TEXT", "''");
        // The repeated call checks that adding a column that is already present does not throw.
        LocalDatabase.addColumnIfMissing("kitchenOrder", "extraNote", "TEXT", "''");
        KitchenOrderDao.getInstance().insertAll(Collections.singletonList(order(1L, "2026-01-01 10:00:00", 0, null)));
        // The order was inserted without extraNote, so the value read back comes from the ''
        // default given when the column was added.
        try (Cursor cursor = db.rawQuery("SELECT extraNote FROM kitchenOrder", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("", cursor.getString(0));
        }

        LocalDatabase.reset();

        // After reset the table must be empty yet still writable, which a fresh insert reading
        // back as one row shows.
        assertTrue(KitchenOrderDao.getInstance().queryList(null, null).isEmpty());
        KitchenOrderDao.getInstance().insertAll(Collections.singletonList(order(2L, "2026-01-01 10:00:00", 0, null)));
        assertEquals(1, KitchenOrderDao.getInstance().queryList(null, null).size());
    }

    @Test
    public void kitchenOrdersAreStoredQueriedUpdatedAndDeletedByState() {
        KitchenOrderDao dao = KitchenOrderDao.getInstance();
        dao.insertAll(Arrays.asList(order(1L, "2026-01-01 09:00:00", 0, "美团"), order(2L, "2026-01-01 11:00:00", 0, null)));

        // Datetimes are compared as text; the fixed-width form makes text order equal time order,
        // so only order 2, at 11:00, passes the 10:00 bound.
        assertEquals(1, dao.query("datetime >= ?", new String[]{"2026-01-01 10:00:00"}).size());
        // Asking for uids 1, 2 and 3 yields one entry: uid 2 has a row but its null source is left
        // out, and uid 3 has no row.
        Map<Long, String> sources = dao.queryOrderSourcesByUids(new HashSet<>(Arrays.asList(1L, 2L, 3L)));
        assertEquals("美团", sources.get(1L));
        assertEquals(1, sources.size());
        assertEquals("T2", dao.queryOrderNames(Collections.singleton(2L)).get(2L));

        KitchenOrderMoExt ext = new KitchenOrderMoExt();
        ext.setUid(2L);
        ext.setV2_state(3);
        dao.update(Collections.singletonList(ext));
        assertEquals(3, dao.queryOrders("uid=?", new String[]{"2"}).get(0).getV2_state());

        // deleteByState reports the rows it removed, here only order 2, which leaves order 1 for
        // an unfiltered searchDatas.
        assertEquals(1, dao.deleteByState(3));
        assertEquals(1, dao.searchDatas(null, null).size());
    }

    @Test
    public void localStateChangesAreStoredAndSentToThePeer() {
        // Both recorders append every element they receive, so sent counts elements passed on, not
        // calls.
        List<Object> sent = new ArrayList<>();
        KdsRuntimeState.orderExtCallback = sent::addAll;
        KdsRuntimeState.productSplitExtCallback = sent::addAll;

        KitchenOrderMoExtDao.INSTANCE.updateProcessState(7L, 2);
        // Both calls target uid 7 and a single row in state 4 must remain, so the second call
        // overwrites the first rather than adding a row.
        KitchenOrderMoExtDao.INSTANCE.saveState(7L, 4);
        List<KitchenOrderMoExt> orderExts = KitchenOrderMoExtDao.INSTANCE.query(null, null);
        assertEquals(1, orderExts.size());
        assertEquals(4, orderExts.get(0).getV2_state());
        assertEquals(2, sent.size());

        KitchenProductSplitExt first = split(10L, 11L, 0);
        KitchenProductSplitExt second = split(10L, 12L, 2);
        // replaceBySource stores splits 11 and 13 without passing anything on, as the unchanged
        // count shows.
        KitchenProductSplitDao.INSTANCE.replaceBySource(10L, Arrays.asList(first, split(10L, 13L, 0)));
        assertEquals(2, sent.size());
        // Saving the set 11 and 12 for source 10 drops split 13, so the source ends with two
        // splits and 13 reads back null.
        KitchenProductSplitDao.INSTANCE.saveSplits(10L, Arrays.asList(first, second));
        KitchenProductSplitDao.INSTANCE.updateV2State(12L, 4);

        assertEquals(2, KitchenProductSplitDao.INSTANCE.findBySourceUid(10L).size());
        assertNull(KitchenProductSplitDao.INSTANCE.getSplitExt(13L));
        assertEquals(4, KitchenProductSplitDao.INSTANCE.findSplitExt(12L).getV2_state());
        assertEquals("1.5", KitchenProductSplitDao.INSTANCE.findSplitExt(12L).getQty());
        // Saving the splits and changing one state passed three more elements on, taking the total
        // from two to five.
        assertEquals(5, sent.size());
    }

    private static KitchenProductSplitExt split(long source, long uid, int state) {
        KitchenProductSplitExt ext = new KitchenProductSplitExt();
        ext.setSourceUid(source);
        ext.setSplitUid(uid);
        ext.setQty("1.5");
        ext.setV2_state(state);
        ext.setDateTime("2026-01-01 10:00:00");
        return ext;
    }

    @Test
    public void downloadedAndPosRowsComeBackWithTheirValues() {
        SyncRestaurantKdsProcess kept = new SyncRestaurantKdsProcess();
        kept.setUid(1L);
        kept.setName("配菜");
        kept.setDefaultTimeoutMin(15);
        SyncRestaurantKdsProcess deleted = new SyncRestaurantKdsProcess();
        deleted.setUid(2L);
        deleted.setIsDeleted(1);
        // Replacing with the same two rows twice must not duplicate them; the isDeleted filter
        // then leaves only the row whose flag was never set.
        SyncRestaurantKdsProcessDao.INSTANCE.replaceAll(Arrays.asList(kept, deleted));
        SyncRestaurantKdsProcessDao.INSTANCE.replaceAll(Arrays.asList(kept, deleted));
        List<SyncRestaurantKdsProcess> processes = SyncRestaurantKdsProcessDao.INSTANCE.query("isDeleted=?", new String[]{"0"});
        assertEquals(1, processes.size());
        assertEquals("配菜", processes.get(0).getName());
        assertEquals(Integer.valueOf(15), processes.get(0).getDefaultTimeoutMin());

        PendingOrderItem item = new PendingOrderItem();
        item.setUid(5L);
        item.setQty(new BigDecimal("2.5"));
        item.setDishesStatus(DishesStatus.UrgentProduction);
        PendingOrderItemDao.INSTANCE.insertOrReplace(item);
        PendingOrderItem stored = PendingOrderItemDao.INSTANCE.queryByUid(5L);
        // BigDecimal.equals also compares scale, so the quantity written with setQty must come
        // back from getQuantity as 2.5 with one decimal place; 2.50 would fail.
        assertEquals(new BigDecimal("2.5"), stored.getQuantity());
        assertEquals(DishesStatus.UrgentProduction, stored.getDishesStatus());

        // Three web orders created 1, 2 and 3 seconds after the epoch, each with one line whose id
        // is ten times the order id.
        for (long id = 1; id <= 3; id++) {
            ProductOrderAndItems web = new ProductOrderAndItems();
            web.setId(id);
            web.setCreateDateTime(new Date(id * 1000L));
            Item line = new Item();
            line.setId(id * 10);
            web.getOrderItems().add(line);
            WebOrderDao.INSTANCE.insertOrReplace(web);
        }
        // An empty id set with limit 2 is expected to return the two newest orders, 3 then 2, each
        // with its lines attached.
        List<ProductOrderAndItems> newest = WebOrderDao.INSTANCE.queryOrdersWithItems(Collections.emptySet(), 2);
        assertEquals(Arrays.asList(3L, 2L), Arrays.asList(newest.get(0).getId(), newest.get(1).getId()));
        assertEquals(30L, newest.get(0).getItems().get(0).getId());
        // A non-empty id set selects only those orders, and the result is expected to carry a
        // datetime.
        List<ProductOrderAndItems> chosen = WebOrderDao.INSTANCE.queryOrdersWithItems(Collections.singleton(1L), 500);
        assertEquals(1, chosen.size());
        assertFalse(chosen.get(0).getDatetime() == null);
    }
}
