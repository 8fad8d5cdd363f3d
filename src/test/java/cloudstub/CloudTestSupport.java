package cloudstub;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import api.PayConstants;
import app.kds.ConfigStore;
import cn.valririo.www.vo.SdkUser;
import config.AppConfig;

/** Test set-up: a fresh cloud replacement on loopback with the app pointed at it; waiting for answers. */
public final class CloudTestSupport {
    private CloudTestSupport() {
    }

    public static CloudServer startCloud() throws IOException {
        CloudServer cloud = new CloudServer(new File("stubs/cloud-data.json"), new File("stubs/cloud-files"));
        cloud.start(0);
        ConfigStore.put(PayConstants.BASE_URL_SETTING, cloud.getBaseUrl());
        ConfigStore.put("kds_board_url", cloud.getBaseUrl() + "ProductKds-H5/kds-board.html");
        ConfigStore.put("speech_url", cloud.getBaseUrl() + CloudServer.SPEECH_PATH);
        PayConstants.reload();
        return cloud;
    }

    /**
     * FileProvider keeps the folders it resolved in a static map; each Robolectric test has a new data
     * folder, so an upgrade test forgets the previous test's folders first.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The sample account as the request account (the session flags stay as they are). */
    public static void signedInAsDemo() {
        SdkUser user = new SdkUser();
        user.setAccount("demo");
        user.setPassword("123456");
        user.setUserId(1001);
        AppConfig.loginAccount = user;
    }

    /** Runs the main looper until [done] holds (at most 10 s). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
