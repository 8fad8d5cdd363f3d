package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.http.vo.ApiRespondData;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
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

    @Test
    public void tokenOpensTheReportPageThroughTheSignInRedirect() throws Exception {
        AtomicReference<ApiRespondData<String>> answer = new AtomicReference<>();
        ApiRequest.create("PopSetting-prepare-oauth-token").onSuccess(data -> {
            answer.set(data);
            return kotlin.Unit.INSTANCE;
        });
        CloudTestSupport.await(() -> answer.get() != null);
        assertTrue(answer.get().isSuccess());

        String url = ApiRequest.buildUrl(answer.get().getResult(),
                URLEncoder.encode("/ClientFrame/Report/RealTimeBusinessSummary", "UTF-8") + "&isGoToCloud=false&forClientFrame=true");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("示例餐厅"));
            assertTrue(page.contains("<td>单数</td><td>2</td>"));
            assertTrue(page.contains("62.00"));
        }

        HttpURLConnection forged = (HttpURLConnection) new URL(ApiRequest.buildUrl("forged", "x")).openConnection();
        assertEquals(403, forged.getResponseCode());
    }
}
