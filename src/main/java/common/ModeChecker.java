package common;

import app.kds.ConfigStore;

/** The layout of the POS cart: the new one when the setting "sale.newLayout" is "1", else the classic one. */
public class ModeChecker {
    public static boolean isNewLayout() {
        return "1".equals(ConfigStore.getValue("sale.newLayout", "0"));
    }
}
