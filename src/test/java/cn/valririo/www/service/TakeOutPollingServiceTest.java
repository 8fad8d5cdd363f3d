/*
 * Creates the polling service against the cloud replacement with one kitchen process stored, and
 * records the types of WebOrderEvent posts on the bus. The first poll must store order 7001 with
 * its item, give its kitchen order state 2 and post one event of type 0. Adding order 7002 to the
 * cloud data and moving the looper on by one poll interval must bring a second event and put the
 * newer order first.
 */
package cn.valririo.www.service;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.WebOrderEvent;
import kitchen.KitchenOrderMoExtDao;
import kitchen.SyncRestaurantKdsProcessDao;
import kitchen.WebOrderDao;

@RunWith(RobolectricTestRunner.class)
public class TakeOutPollingServiceTest {
    private CloudServer cloud;
    private ServiceController<TakeOutPollingService> service;
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onWebOrder(WebOrderEvent event) {
        events.add(event.getType());
    }

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        SyncRestaurantKdsProcess cook = new SyncRestaurantKdsProcess();
        cook.setUid(2);
        cook.setName("烹饪");
        cook.setSortOrder(2);
        // This process (uid 2, sort order 2) is the only one, so it is the first process at which
        // the new order is expected.
        SyncRestaurantKdsProcessDao.INSTANCE.replaceAll(Collections.singletonList(cook));
        // The test instance is the subscriber. It is registered before the service is created so
        // that no event from the first poll is missed.
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        service.destroy();
        cloud.stop();
    }

    @Test
    public void newTakeOutOrdersAreStoredAtTheFirstProcessAndAnnounced() {
        service = Robolectric.buildService(TakeOutPollingService.class).create();
        CloudTestSupport.await(() -> events.size() == 1);

        assertEquals(0, (int) events.get(0));
        assertEquals(7001L, WebOrderDao.INSTANCE.queryOrdersWithItems(Collections.emptySet(), 10).get(0).getUid());
        assertEquals("宫保鸡丁", WebOrderDao.INSTANCE.queryOrdersWithItems(Collections.emptySet(), 10).get(0)
                .getOrderItems().get(0).getProductName());
        assertEquals(2, KitchenOrderMoExtDao.INSTANCE.queryList("uid=?", new String[]{"7001"}).get(0).getV2_state());

        // Copies the first takeOutOrders entry of the demo account and gives it a new uid, id and
        // time, so the next poll finds exactly one new order.
        JsonObject newer = cloud.accountData("demo").getAsJsonArray("takeOutOrders").get(0).getAsJsonObject().deepCopy();
        newer.addProperty("uid", 7002);
        newer.addProperty("id", 7002);
        newer.addProperty("datetime", "2026-12-16 12:00:00");
        cloud.accountData("demo").getAsJsonArray("takeOutOrders").add(newer);
        // Moves the main looper's clock on by one poll interval so the service's next delayed poll
        // becomes due.
        ShadowLooper.idleMainLooper(TakeOutPollingService.POLL_INTERVAL_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        CloudTestSupport.await(() -> events.size() == 2);

        assertEquals(2, WebOrderDao.INSTANCE.queryOrdersWithItems(Collections.emptySet(), 10).size());
        // Order 7002, the later one, must now lead the list that the query returns.
        assertEquals(7002L, WebOrderDao.INSTANCE.queryOrdersWithItems(Collections.emptySet(), 10).get(0).getUid());
    }
}
