package config;

import com.android.volley.DefaultRetryPolicy;

import app.kds.ConfigStore;

/** Timing of the app's requests: the timeout comes from the setting "requestTimeoutMs" (15 s), one retry. */
public class UrlConfig {
    public static DefaultRetryPolicy getRetryPolicy() {
        int timeoutMs;
        try {
            timeoutMs = Integer.parseInt(ConfigStore.getValue("requestTimeoutMs", "15000"));
        } catch (NumberFormatException e) {
            timeoutMs = 15000;
        }
        return new DefaultRetryPolicy(timeoutMs, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public static DefaultRetryPolicy getRequestConfig() {
        return getRetryPolicy();
    }
}
