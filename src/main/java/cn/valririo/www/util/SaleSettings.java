/*
 * Each getter reads one switch through flag, which builds the full key and compares its value with
 * "1".
 */
package cn.valririo.www.util;

import app.kds.ConfigStore;

/**
 * 收银界面的开关，保存在 {@link ConfigStore} 的 "sale." 键下（"1" 开，"0" 关），默认关。
 */
public class SaleSettings {
    /**
     * 挂单中显示菜品上菜状态
     */
    public static boolean isShowKitchenState() {
        return flag("showKitchenState");
    }

    /**
     * 自助点餐支付成功提醒
     */
    public static boolean isSelfOrderPayNoticeEnabled() {
        return flag("selfOrderPayNotice");
    }

    /**
     * 次卡商品
     */
    public static boolean isPassProductEnabled() {
        return flag("passProduct");
    }

    /**
     * 显示售价
     */
    public static boolean showSellingPrice() {
        return flag("showSellingPrice");
    }

    /**
     * 数量按单位格式显示
     */
    public static boolean useUnitQtyFormat() {
        return flag("unitQtyFormat");
    }

    /**
     * 编号为 id 的功能开关
     */
    public static boolean isEnabled(int id) {
        // The key carries the number, so isEnabled(12) reads "sale.enabled.12".
        return flag("enabled." + id);
    }

    /**
     * 读卡时去掉卡号前缀 "NO."
     */
    public static boolean isRemoveCardNoPrefix() {
        return flag("removeCardNoPrefix");
    }

    /**
     * 小票商品名列加宽
     */
    public static boolean useWideNameColumn() {
        return flag("wideNameColumn");
    }

    /**
     * Only the exact text "1" counts as on; "0", "true", " 1" or any other stored value reads as
     * off. "0" is passed as the default value.
     */
    private static boolean flag(String name) {
        return "1".equals(ConfigStore.getValue("sale." + name, "0"));
    }
}
