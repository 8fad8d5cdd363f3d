/*
 * Posts a JSONObject on the app's request queue, with the default retry policy and no caching, and
 * reports to an HttpCallback. A success passes the whole answer text plus its "data" field as
 * text, or null when that field is absent or JSON null. An error passes Volley's message, or the
 * error's string form when it has none.
 */
package http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import cn.valririo.www.app.ManagerApp;

/**
 * Plain JSON posts outside the cloud API's answer format (e.g. speech synthesis).
 */
public class HttpClient {

    public static void postJson(String url, JSONObject body, HttpCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, body,
                response -> callback.onSuccess(new HttpResponse(response.toString(),
                        response.isNull("data") ? null : response.optString("data"))),
                error -> callback.onError(error.getMessage() != null ? error.getMessage() : error.toString()));
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setShouldCache(false);
        ManagerApp.getRequestQueue().add(request);
    }
}
