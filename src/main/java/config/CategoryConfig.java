package config;

import java.util.ArrayList;
import java.util.List;

import app.kds.ConfigStore;

/**
 * Store-category and edition flags. They are kept in {@link ConfigStore} under the keys
 * "category.&lt;name&gt;" (booleans "1"/"0") and cached in the fields below. Nothing in the app writes
 * them, so the defaults hold unless the store is given other values: those of the food KDS edition,
 * and every menu that the new-design main screen's bar knows.
 */
public class CategoryConfig {
    public static boolean allowLongSummaryRange;
    public static int workMode;
    public static int businessMode;
    /** Sales channel; {@link #flavor} is the same value. */
    public static String channel = "";
    public static String flavor = "";
    public static boolean readUidOnly;
    /** 0 M1 card, 1 CPU card. */
    public static int cardType;
    public static boolean convertM1Uid;
    public static int categoryShowMode;
    public static boolean localIpCheckEnabled;
    public static String editionSuffix = "food";
    /** Menus of the new-design main screen's bar, ids as in the array main_menu_names. */
    public static final List<Integer> mainMenuIds = new ArrayList<>();
    private static final String MAIN_MENU_IDS = "0,1,2,3";

    private static boolean restaurant = true;
    private static boolean processOverTimeEnabled;
    private static boolean kdsSupported = true;
    private static boolean kdsEnabled = true;
    private static boolean enabled = true;
    private static boolean foodEdition = true;
    private static boolean checkUpdateEnabled = true;
    private static boolean otherSettingsSupported;
    private static boolean scaleSupported;

    static {
        reload();
    }

    public static boolean isRestaurant() {
        return restaurant;
    }

    public static boolean isProcessOverTimeEnabled() {
        return processOverTimeEnabled;
    }

    public static boolean isKdsSupported() {
        return kdsSupported;
    }

    public static boolean isKdsEnabled() {
        return kdsEnabled;
    }

    /** Gate of the service-status check on the main screen. */
    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isFoodEdition() {
        return foodEdition;
    }

    public static boolean isCheckUpdateEnabled() {
        return checkUpdateEnabled;
    }

    public static boolean isOtherSettingsSupported() {
        return otherSettingsSupported;
    }

    public static boolean isScaleSupported() {
        return scaleSupported;
    }

    /** Reads every flag from the store again. */
    public static synchronized void reload() {
        restaurant = flag("isRestaurant", true);
        processOverTimeEnabled = flag("processOverTimeEnabled", false);
        kdsSupported = flag("kdsSupported", true);
        kdsEnabled = flag("kdsEnabled", true);
        enabled = flag("enabled", true);
        foodEdition = flag("foodEdition", true);
        checkUpdateEnabled = flag("checkUpdateEnabled", true);
        otherSettingsSupported = flag("otherSettingsSupported", false);
        scaleSupported = flag("scaleSupported", false);
        allowLongSummaryRange = flag("allowLongSummaryRange", false);
        readUidOnly = flag("readUidOnly", false);
        convertM1Uid = flag("convertM1Uid", false);
        localIpCheckEnabled = flag("localIpCheckEnabled", false);
        workMode = number("workMode", 0);
        businessMode = number("businessMode", 0);
        cardType = number("cardType", 0);
        categoryShowMode = number("categoryShowMode", 0);
        channel = ConfigStore.getValue("category.channel", "");
        flavor = channel;
        editionSuffix = ConfigStore.getValue("category.editionSuffix", "food");
        readMainMenuIds(ConfigStore.getValue("category.mainMenuIds", MAIN_MENU_IDS));
    }

    private static void readMainMenuIds(String ids) {
        mainMenuIds.clear();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                mainMenuIds.add(Integer.parseInt(id.trim()));
            }
        }
    }

    /** Drops the cached values: the edition defaults apply until {@link #reload()}. */
    public static synchronized void clearCache() {
        restaurant = true;
        processOverTimeEnabled = false;
        kdsSupported = true;
        kdsEnabled = true;
        enabled = true;
        foodEdition = true;
        checkUpdateEnabled = true;
        otherSettingsSupported = false;
        scaleSupported = false;
        allowLongSummaryRange = false;
        readUidOnly = false;
        convertM1Uid = false;
        localIpCheckEnabled = false;
        workMode = 0;
        businessMode = 0;
        cardType = 0;
        categoryShowMode = 0;
        channel = "";
        flavor = "";
        editionSuffix = "food";
        readMainMenuIds(MAIN_MENU_IDS);
    }

    public static void clear() {
        clearCache();
    }

    public static void release() {
        clearCache();
    }

    /** Drops the cached option lists. */
    public static synchronized void clearOptions() {
        mainMenuIds.clear();
    }

    private static boolean flag(String name, boolean defaultValue) {
        return "1".equals(ConfigStore.getValue("category." + name, defaultValue ? "1" : "0"));
    }

    private static int number(String name, int defaultValue) {
        try {
            return Integer.parseInt(ConfigStore.getValue("category." + name, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
