/*
 * Serializes a parameter map to JSON, posts it through Volley on the app's shared request queue
 * and turns each answer into ApiRespondData for an ApiCallback. Every request overload funnels
 * into post, which builds the private ApiPost carrying the body, the optional "sign" header, the
 * result class and the tag. On a response, parseNetworkResponse decodes the text through parse and
 * attaches the sent JSON, and a parse exception becomes a Volley ParseError. Errors are turned
 * into data by failure, so the callback's error also receives the request JSON.
 */
package http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.GsonUtils;

/**
 * Posts request parameters as a JSON body to the cloud API on the app's request queue and hands the
 * parsed {@link ApiRespondData} to an {@link ApiCallback} on the main thread.
 */
public class ApiRequester {
    /**
     * One Gson instance both writes request bodies and reads answers, so both sides use the same
     * settings.
     */
    private static final Gson GSON = GsonUtils.getGson();

    public static void request(String url, Context context, Map<String, ?> params, Class<?> resultClass,
                               String tag, ApiCallback callback) {
        post(url, tag, context, params, resultClass, null, null, callback);
    }

    public static void request(String url, Context context, Map<String, ?> params, Class<?> resultClass,
                               String tag, String signature, ApiCallback callback) {
        post(url, tag, context, params, resultClass, signature, null, callback);
    }

    public static void request(String url, String tag, Context context, Map<String, ?> params, Class<?> resultClass,
                               String signature, RetryPolicy retryPolicy, ApiCallback callback) {
        post(url, tag, context, params, resultClass, signature, retryPolicy, callback);
    }

    /**
     * Without a retry policy Volley's default one is used. Caching is off, so each call goes to
     * the network, and the tag lets RequestQueue.cancelAll(tag) find the request.
     */
    public static void post(String url, String tag, Context context, Map<String, ?> params, Class<?> resultClass,
                            String signature, RetryPolicy retryPolicy, ApiCallback callback) {
        ApiPost request = new ApiPost(url, tag, GSON.toJson(params), resultClass, signature, callback);
        request.setRetryPolicy(retryPolicy != null ? retryPolicy : new DefaultRetryPolicy());
        request.setShouldCache(false);
        if (tag != null) {
            request.setTag(tag);
        }
        ManagerApp.getRequestQueue().add(request);
    }

    /** Parses the answer text into ApiRespondData with result of the given class (raw kept). */
    public static <T> ApiRespondData<T> parse(String text, Class<T> resultClass, String tag) {
        // The result type is built at runtime as ApiRespondData<resultClass>, so the result field
        // is parsed into that class; a null class gives Object, which Gson reads as plain maps,
        // lists, numbers and strings.
        ApiRespondData<T> data = GSON.fromJson(text,
                TypeToken.getParameterized(ApiRespondData.class, resultClass == null ? Object.class : resultClass).getType());
        // Gson returns null for an empty body, so an empty answer still yields a data object,
        // marked with status "error".
        if (data == null) {
            data = new ApiRespondData<>();
            data.setStatus("error");
        }
        data.setRaw(text);
        data.setTag(tag);
        return data;
    }

    /** The answer of a transport failure. */
    public static <T> ApiRespondData<T> failure(VolleyError error, String tag) {
        ApiRespondData<T> data = new ApiRespondData<>();
        data.setStatus("error");
        data.setVolleyError(error);
        data.setTag(tag);
        return data;
    }

    private static class ApiPost extends Request<ApiRespondData<?>> {
        private final String tag;
        private final String body;
        private final Class<?> resultClass;
        private final String signature;
        private final ApiCallback callback;

        ApiPost(String url, String tag, String body, Class<?> resultClass, String signature, ApiCallback callback) {
            // The listener is null because errors arrive through the deliverError override below.
            super(Method.POST, url, null);
            this.tag = tag;
            this.body = body;
            this.resultClass = resultClass;
            this.signature = signature;
            this.callback = callback;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            return body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public Map<String, String> getHeaders() {
            // A new map is built on each call; with no signature the request carries no extra
            // headers.
            Map<String, String> headers = new HashMap<>();
            if (signature != null) {
                headers.put("sign", signature);
            }
            return headers;
        }

        @Override
        protected Response<ApiRespondData<?>> parseNetworkResponse(NetworkResponse response) {
            // The body is always decoded as UTF-8, whatever charset the response headers name.
            String text = new String(response.data, StandardCharsets.UTF_8);
            try {
                ApiRespondData<?> data = parse(text, resultClass, tag);
                data.setRequestJsonStr(body);
                return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
            } catch (RuntimeException e) {
                return Response.error(new com.android.volley.ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(ApiRespondData<?> response) {
            // With a null callback both outcomes are dropped, and the request only runs.
            if (callback != null) {
                callback.success(response);
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            if (callback != null) {
                ApiRespondData<?> data = failure(error, tag);
                data.setRequestJsonStr(body);
                callback.error(data);
            }
        }
    }
}
