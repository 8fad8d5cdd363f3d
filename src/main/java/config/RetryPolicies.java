/*
 * Passes on UrlConfig's Volley retry policy as the app default.
 */
package config;

import com.android.volley.RetryPolicy;

public class RetryPolicies {
    public static RetryPolicy getDefault() {
        return UrlConfig.getRetryPolicy();
    }
}
