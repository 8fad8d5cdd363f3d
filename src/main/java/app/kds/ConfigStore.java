package app.kds;

import android.content.Context;
import android.content.SharedPreferences;

import cn.valririo.www.app.ManagerApp;

/**
 * The app's settings store: text values by key in one SharedPreferences file.
 */
public class ConfigStore {
    private static final String FILE_NAME = "kds_config";

    private static Context owner;
    private static SharedPreferences preferences;

    private static synchronized SharedPreferences preferences() {
        // The file is opened through the running application; a new application (a restart)
        // opens it again.
        Context app = ManagerApp.getInstance();
        if (preferences == null || owner != app) {
            reload(app);
        }
        return preferences;
    }

    /** Opens the store again through the given context, so values written to the file since are read. */
    public static synchronized void reload(Context context) {
        owner = ManagerApp.getInstance();
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The stored text, or null when the key was never written. */
    public static String getValue(String key) {
        return preferences().getString(key, null);
    }

    public static String getValue(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
