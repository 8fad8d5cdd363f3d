package g1;

import com.android.volley.RetryPolicy;

import config.UrlConfig;

public class RetryPolicies {
    public static RetryPolicy getDefault() {
        return UrlConfig.getRetryPolicy();
    }
}
