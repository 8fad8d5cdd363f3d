/*
 * Drives CommWebActivity through Robolectric. open builds the launch intent with URL, title and
 * debug flag and runs the activity through setup. system reaches the platform WebView inside the
 * com.tencent.smtt wrapper, so its shadow can report the loaded URL and the registered JavaScript
 * bridges. The tests cover loading and closing from script, printing from the page to a local stub
 * printer, and finishing on an empty URL.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import config.PrinterConfig;
import java.util.List;
import printerstub.PrinterServer;
import printerstub.PrinterTestSupport;

@RunWith(RobolectricTestRunner.class)
public class CommWebActivityTest {

    private static ActivityController<CommWebActivity> open(String url) {
        Intent intent = new Intent()
                .putExtra("args_url", url)
                .putExtra("args_title", "看板")
                .putExtra("args_debug_mode", true);
        // setup() runs create, start and resume, so the page load has already been requested when
        // the controller returns.
        return Robolectric.buildActivity(CommWebActivity.class, intent).setup();
    }

    private static ShadowWebView system(WebView webView) {
        // getView() exposes the wrapped view, and the cast to the platform class is what lets
        // Shadows.shadowOf return a ShadowWebView.
        return Shadows.shadowOf((android.webkit.WebView) webView.getView());
    }

    @Test
    public void pageLoadsWithItsBridgesAndClosesFromTheScript() throws Exception {
        CommWebActivity activity = open("http://127.0.0.1:1/ProductKds-H5/kds-board.html").get();
        // Run work the activity posted during setup before inspecting the page.
        ShadowLooper.idleMainLooper();

        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = system(webView);
        // The loaded URL is the passed URL with isGoToCloud=false appended as a query parameter.
        assertEquals("http://127.0.0.1:1/ProductKds-H5/kds-board.html?isGoToCloud=false", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Both the JsToAndroid and JSToAndroid spellings must be registered, so a page can call
        // either one.
        for (String bridge : new String[]{"commUtil", "keyboardUtil", "ProductRequest", "JsToAndroid", "JSToAndroid"}) {
            assertNotNull(bridge, shadow.getJavascriptInterface(bridge));
        }
        // In debug mode the action_1 button stays hidden, and the log view records the incoming
        // URL.
        assertEquals(View.GONE, activity.findViewById(R.id.action_1_tv).getVisibility());
        String log = ((TextView) activity.findViewById(R.id.debug_log_tv)).getText().toString();
        assertTrue(log, log.contains("传入URL：http://127.0.0.1:1/ProductKds-H5/kds-board.html"));

        Object commUtil = shadow.getJavascriptInterface("commUtil");
        // Calls close by reflection, as page script would through the bridge. The activity then
        // finishes with RESULT_CANCELED.
        commUtil.getClass().getMethod("close").invoke(commUtil);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void printBridgeSendsThePageTemplateToThePrinter() throws Exception {
        PrinterServer printer = PrinterTestSupport.startPrinter();
        try {
            // Point printer 1 at localhost, where the stub printer listens.
            PrinterConfig.setPrinter1Ip("127.0.0.1");
            CommWebActivity activity = open("http://127.0.0.1:1/ClientFrame/Report/RealTimeBusinessSummary").get();
            ShadowLooper.idleMainLooper();
            Object bridge = system(activity.findViewById(R.id.webview)).getJavascriptInterface("JsToAndroid");
            bridge.getClass().getMethod("print", String.class).invoke(bridge, "网页小票 A12");
            // Waits until the stub has received one job, for at most 10 000 ms.
            List<String> printed = printer.awaitPrinted(1, 10_000);
            assertTrue(printed.get(0), printed.get(0).contains("网页小票 A12"));
        } finally {
            // Stop the stub even when an assertion fails, so later tests can start their own.
            printer.stop();
        }
    }

    @Test
    public void emptyUrlClosesThePage() {
        // With an empty URL, the activity is already finishing once setup and the looper idle are
        // done.
        CommWebActivity activity = open("").get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
