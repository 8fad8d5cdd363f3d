/*
 * Holds the KDS settings the screens read at run time as static fields, so they come from memory
 * rather than the settings store. Each field starts at a built-in default. loadSettings overwrites
 * most of them from KdsSettings and must run before the fields reflect what is stored.
 * getKdsDeviceName and getSplitLimit both branch on processType.
 */
package app.kds;

import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMoExtCallback;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItemExtCallback;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductSplitExtCallback;

import config.CategoryConfig;

/**
 * KDS 运行时状态，由 {@link #loadSettings()} 从本地设置载入内存。
 */
public class KdsRuntimeState {
    public static KitchenOrderMoExtCallback orderExtCallback;

    public static KitchenProductItemExtCallback productItemExtCallback;

    public static KitchenProductSplitExtCallback productSplitExtCallback;

    /**
     * getKdsDeviceName and getSplitLimit recognise the values 1 to 4. Any other value gives the
     * name "KDS-" and a split limit of 0.
     */
    public static int processType = 1;

    public static String operateModel = "菜品模式";

    // 是否超时报警
    public static boolean timeoutAlarm = false;
    /**
     * Empty until loadSettings runs, which stores "20" when no value is saved.
     * KdsSettings.getDishOverTime starts from this field.
     */
    public static String timeoutMinute = "";
    public static boolean timeoutLevel1Enabled = true;
    public static long timeoutLevel1Minute = 15;
    public static boolean timeoutLevel2Enabled = true;
    public static long timeoutLevel2Minute = 25;

    public static boolean manualTransferDishStudy;
    /**
     * Evaluated once at class load: 3 for a restaurant category, 1 otherwise.
     */
    public static int dishShowType = KdsSettings.defaultDishShowType(CategoryConfig.isRestaurant());
    public static int orderShowType = 1;
    // 是否展示订单的时间
    public static boolean showOrderTime = false;
    // 是否展示菜品的小计
    public static boolean showDishSubtotal = false;

    // 等待时长是否根据下单时间计算
    public static boolean waitTimeByOrderDatetime = false;
    // 订单保留天数
    public static int orderSaveDay = 3;

    public static boolean kdsEnabled = true;
    /**
     * Loaded from CategoryConfig.isRestaurant, not from the stored openHostClientSetting.
     */
    public static boolean openHostClient = false;
    public static boolean theSameProductMerge = false;
    // 上菜指令同步 POS 挂单（仅主分机模式下存在）
    public static boolean serveSyncEnabled = false;

    /**
     * 按工序类型返回设备名称：1-配菜 2-制作 3-传菜 4-控菜
     */
    public static String getKdsDeviceName() {
        String kdsName = "KDS-";
        switch (processType) {
            case 1:
                kdsName = kdsName + "配菜";
                break;
            case 2:
                kdsName = kdsName + "制作";
                break;
            case 3:
                kdsName = kdsName + "传菜";
                break;
            case 4:
                kdsName = kdsName + "控菜";
                break;
        }

        return kdsName;
    }

    public static void loadSettings() {
        processType = KdsSettings.getProcessType();

        operateModel = KdsSettings.getOperateModel();
        dishShowType = KdsSettings.getDishShowType();
        orderShowType = KdsSettings.getOrderShowType();

        waitTimeByOrderDatetime = KdsSettings.isWaitTimeCalculateByOrderDatetime();

        timeoutAlarm = KdsSettings.isTimeoutAlarm();
        timeoutMinute = KdsSettings.getTimeoutMinute();
        timeoutLevel1Enabled = KdsSettings.isTimeoutLevel1Enabled();
        try {
            // Catching Throwable covers non-numeric text such as "abc", which falls back to the
            // field's initial default.
            timeoutLevel1Minute = Long.parseLong(KdsSettings.getTimeoutLevel1Minute());
        } catch (Throwable ignore) {
            timeoutLevel1Minute = 15L;
        }
        timeoutLevel2Enabled = KdsSettings.isTimeoutLevel2Enabled();
        try {
            timeoutLevel2Minute = Long.parseLong(KdsSettings.getTimeoutLevel2Minute());
        } catch (Throwable ignore) {
            timeoutLevel2Minute = 25L;
        }

        // True only when the stored flag is on and the AI produce type is 1.
        manualTransferDishStudy = KdsSettings.isManualTransferDishStudy() && KdsSettings.getAiProduceType() == 1;
        showOrderTime = KdsSettings.isKdsV2ShowOrderTime();
        showDishSubtotal = KdsSettings.isKdsV2ShowDishSubtotal();

        // 控菜工序强制开启订单内菜品合并
        if (processType == 4) {
            // This writes the stored setting rather than a field here, so isProductMergeInOrder
            // reads true from then on.
            KdsSettings.setProductMergeInOrder(true);
        }

        openHostClient = CategoryConfig.isRestaurant();
        theSameProductMerge = KdsSettings.isTheSameProductMerge();
        orderSaveDay = KdsSettings.getOrderSaveDay();
        // Set after openHostClient, so both equal the restaurant check.
        serveSyncEnabled = openHostClient;
    }

    public static int getSplitLimit() {
        // Example: processType 3 returns 4, while an unrecognised type keeps 0.
        int splitLimit = 0;

        switch (processType) {
            case 1:
                splitLimit = 0;
                break;
            case 2:
                splitLimit = 2;
                break;
            case 3:
                splitLimit = 4;
                break;
            case 4:
                splitLimit = 10;
                break;
        }

        return splitLimit;
    }

}
