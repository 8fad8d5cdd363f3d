package api;

import android.os.Build;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.kds.ConfigStore;
import cn.valririo.www.app.ManagerApp;
import config.AppConfig;

/**
 * Cloud URL and request constants. {@link #baseUrl} (also {@link #apiBase}, {@link #hostUrl}) is
 * the cloud base URL, read from the setting {@link #BASE_URL_SETTING} (default
 * {@link #DEFAULT_BASE_URL}, the host the code names); runs and tests set it to the cloud
 * replacement on loopback, then call {@link #reload()} (ManagerApp.reloadConfig() does).
 */
public class PayConstants {
    /** ConfigStore key of the cloud base URL. */
    public static final String BASE_URL_SETTING = "cloud_base_url";
    public static final String DEFAULT_BASE_URL = "https://uat.app.example/";

    public static String baseUrl;
    public static String apiBase;
    public static String hostUrl;

    /**
     * Parameters every request carries: account, signed-in user id, device serial and app version.
     * Read-only; each read gives the current values, so callers copy it and add their own keys.
     */
    public static final Map<String, Object> commonParams = new AbstractMap<String, Object>() {
        @Override
        public Set<Entry<String, Object>> entrySet() {
            Map<String, Object> params = new HashMap<>();
            params.put("account", AppConfig.loginAccount.getAccount());
            params.put("userId", AppConfig.loginAccount.getUserId());
            params.put("serialNumber", Build.SERIAL);
            params.put("appVersion", appVersion());
            return params.entrySet();
        }
    };
    public static final Map<String, Object> baseParams = commonParams;

    static {
        reload();
    }

    /** Reads the base URL setting again. */
    public static void reload() {
        String url = ConfigStore.getValue(BASE_URL_SETTING, DEFAULT_BASE_URL);
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        baseUrl = url;
        apiBase = url;
        hostUrl = url;
    }

    public static String buildUrl(String path) {
        return buildUrl(baseUrl, path);
    }

    /** Joins base and path with one "/". */
    public static String buildUrl(String base, String path) {
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    public static String getUrl(String base, String path) {
        return buildUrl(base, path);
    }

    private static String appVersion() {
        try {
            ManagerApp app = ManagerApp.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
