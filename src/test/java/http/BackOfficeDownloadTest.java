/*
 * Calls the stub cloud's download path through ApiRequester, using a copy of the common
 * parameters, and waits for either callback. success and error both fill the same slot, so
 * download() returns whichever answer came, and the test decides by isSuccess. It checks that the
 * signed-in demo account gets its process and station tables and that an unknown account is
 * refused.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import api.PayConstants;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkUser;
import config.AppConfig;

/** The back-office download that the start pulls after sign-in, called through the client. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeDownloadTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private ApiRespondData<?> download() {
        // Both callbacks write here; await polls it until a result arrives.
        AtomicReference<ApiRespondData<?>> answer = new AtomicReference<>();
        ApiCallback callback = new ApiCallback() {
            public void success(ApiRespondData<?> data) { answer.set(data); }
            public void error(ApiRespondData<?> data) { answer.set(data); }
        };
        // A new HashMap is built from commonParams, so anything added for this request stays out
        // of the shared map.
        Map<String, Object> params = new HashMap<>(PayConstants.commonParams);
        ApiRequester.request(PayConstants.buildUrl(CloudServer.DOWNLOAD_PATH), RuntimeEnvironment.getApplication(),
                params, JsonObject.class, "download", callback);
        CloudTestSupport.await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void signedInAccountGetsItsStoreDataAndAnUnknownOneIsRefused() {
        CloudTestSupport.signedInAsDemo();
        ApiRespondData<?> data = download();
        assertTrue(data.isSuccess());
        // The result is a JsonObject whose "processes" and "stations" arrays hold the store's
        // tables.
        JsonObject tables = (JsonObject) data.getResult();
        assertEquals(3, tables.getAsJsonArray("processes").size());
        assertEquals("热菜档口", tables.getAsJsonArray("stations").get(0).getAsJsonObject().get("name").getAsString());

        SdkUser stranger = new SdkUser();
        stranger.setAccount("nobody");
        // Replacing loginAccount alone turns the same request into a refusal.
        AppConfig.loginAccount = stranger;
        assertFalse(download().isSuccess());
    }
}
