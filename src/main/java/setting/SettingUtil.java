package setting;

import app.kds.ConfigStore;

/** POS feature switches kept in the settings. */
public class SettingUtil {
    /** AI recognition of products at the cash desk ("1" on). */
    public static boolean isAiCloudEnabled() {
        return "1".equals(ConfigStore.getValue("sale.aiCloud", "0"));
    }
}
