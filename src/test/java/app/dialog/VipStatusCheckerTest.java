package app.dialog;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import api.PayConstants;
import app.kds.ConfigStore;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.vo.SdkVipUser;
import kitchen.VipUserDb;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class VipStatusCheckerTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private static void cacheServiceUntil(long endMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SdkVipUser row = new SdkVipUser();
        row.setUserId(1001);
        row.setVipTypeNumber(7600);
        row.setStartDatetime("2020-01-01 00:00:00");
        row.setEndDatetime(format.format(new Date(endMillis)));
        VipUserDb.INSTANCE.save(row);
    }

    private static VipStatusChecker.Status fetch() {
        AtomicReference<VipStatusChecker.Status> status = new AtomicReference<>();
        VipStatusChecker.INSTANCE.fetchStatus(s -> {
            status.set(s);
            return Unit.INSTANCE;
        });
        CloudTestSupport.await(() -> status.get() != null);
        return status.get();
    }

    @Test
    public void cloudWithoutTheServiceClearsTheCacheAndAnswersInactive() {
        cacheServiceUntil(System.currentTimeMillis() + 100L * 24 * 3600 * 1000);

        assertSame(VipStatusChecker.Status.Inactive.INSTANCE, fetch());
        assertTrue(VipUserDb.INSTANCE.query("vipTypeNumber=?", new String[]{"7600"}).isEmpty());
        assertSame(VipStatusChecker.Status.Inactive.INSTANCE, VipStatusChecker.INSTANCE.cachedStatus());
    }

    @Test
    public void unreachableCloudFallsBackToTheCache() {
        cacheServiceUntil(System.currentTimeMillis() + 3L * 24 * 3600 * 1000);
        ConfigStore.put(PayConstants.BASE_URL_SETTING, cloud.getBaseUrl().replace("127.0.0.1", "127.0.0.2"));
        PayConstants.reload(); // nothing listens there: the replacement is on 127.0.0.1 only

        assertTrue(fetch() instanceof VipStatusChecker.Status.Warning);
    }
}
