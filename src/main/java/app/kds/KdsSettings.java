/*
 * Reads and writes the KDS device settings as strings through ConfigStore, one key per setting.
 * Flags are stored as "1" or "0", and a getter is true only for an exact "1", with a default used
 * when no value exists. Numbers are stored with String.valueOf and parsed back. Most integer
 * getters call Integer.parseInt directly and throw NumberFormatException on non-numeric text;
 * getV2PickDishPrintLabelTypeMask and getFoodOrderSourceMode fall back to a default instead.
 * KdsRuntimeState.loadSettings copies many of these values into memory, and getDishOverTime reads
 * that runtime state back.
 */
package app.kds;

import android.text.TextUtils;

import cn.valririo.www.mo.kdsV2Valririo.DateUtils;
import cn.valririo.www.mo.kdsV2Valririo.KdsProcessProduct;
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.GsonUtils;
import cn.valririo.www.util.StringUtil3;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.Date;

import config.AppConfig;
import config.CategoryConfig;

/**
 * KDS 本地设置读写，值以字符串形式保存在 {@link ConfigStore} 中。
 */
public class KdsSettings {
    /**
     * 前序工序未完成时是否显示菜品，0-否 1-是（默认否）
     */
    public static boolean isShowDishWhenPrecedingIncomplete() {
        // A missing value reads as "0", so the option stays off until
        // setShowDishWhenPrecedingIncomplete(true) stores "1".
        return "1".equals(ConfigStore.getValue("showDishWhenPrecedingIncomplete", "0"));
    }

    public static void setOpenHostClientSetting(boolean isEnabled) {
        // Writes the key read by isOpenHostClientSetting; KdsRuntimeState.openHostClient does not
        // read this key.
        ConfigStore.put("openHostClientSetting", isEnabled ? "1" : "0");
    }

    public static boolean isOpenHostClientSetting() {
        // The default follows the category: "1" for a restaurant, "0" otherwise. A stored value
        // takes precedence once setOpenHostClientSetting has run.
        return ConfigStore.getValue("openHostClientSetting", CategoryConfig.isRestaurant() ? "1" : "0").equals("1");
    }

    public static String getTimeoutMinute() {
        String value = ConfigStore.getValue("timeout_minute");
        // Missing and empty values both become "20". Any other text is returned without checking
        // that it is a number.
        return TextUtils.isEmpty(value) ? "20" : value;
    }

    public static void setOperateModel(String model) {
        ConfigStore.put("operate_model", model);
    }

    public static String getDishOverTime(KitchenProductItem kitchenProductItem) {
        // Starts from the global timeout loaded into KdsRuntimeState. A per-product value replaces
        // it only when process overtime is enabled and the item carries process JSON.
        String minute = KdsRuntimeState.timeoutMinute;
        if (CategoryConfig.isProcessOverTimeEnabled() && kitchenProductItem != null
                && !TextUtils.isEmpty(kitchenProductItem.getKdsProcessProductStr())) {
            // The item's JSON is parsed with Gson on every call. Malformed JSON makes Gson throw,
            // and that exception propagates from here.
            KdsProcessProduct kdsProcessProduct = GsonUtils.getGson().fromJson(kitchenProductItem.getKdsProcessProductStr(), KdsProcessProduct.class);
            if (null != kdsProcessProduct) {
                // Process type 1 uses the plate overtime and type 2 the cook overtime; types 3 and
                // 4 keep the global value. Example: type 2 with cook overtime "30" returns "30",
                // while "0" leaves the global value, since only a value above zero overrides.
                switch (KdsRuntimeState.processType) {
                    case 1:
                        if (DecimalFormatUtil.toBigDecimal(kdsProcessProduct.getPlateDishOverTime()).compareTo(BigDecimal.ZERO) > 0) {
                            minute = kdsProcessProduct.getPlateDishOverTime();
                        }
                        break;
                    case 2:
                        if (DecimalFormatUtil.toBigDecimal(kdsProcessProduct.getCookDishOverTime()).compareTo(BigDecimal.ZERO) > 0) {
                            minute = kdsProcessProduct.getCookDishOverTime();
                        }

                        break;
                    default:
                }
            }
        }

        if (TextUtils.isEmpty(minute)) {
            // Also covers the case where loadSettings has not run and the runtime field is still
            // empty.
            return "20";
        }

        return minute;
    }

    public static void setOrderCompleteBrightTvCall(boolean isEnabled) {
        ConfigStore.put("OrderCompleteBrightTvCall", isEnabled ? "1" : "0");
    }

    public static String getTimeoutLevel1Minute() {
        String value = ConfigStore.getValue("timeout_level1_minute");
        // Same pattern as the global timeout, with default "15". KdsRuntimeState parses this to a
        // long and uses 15 again if parsing fails.
        return TextUtils.isEmpty(value) ? "15" : value;
    }

    public static void setOrderCompleteBrightTvFilterTakeOut(boolean isEnabled) {
        ConfigStore.put("OrderCompleteBrightTvFilterTakeOut", isEnabled ? "1" : "0");
    }

    public static String getTimeoutLevel2Minute() {
        String value = ConfigStore.getValue("timeout_level2_minute");
        // Default "25"; KdsRuntimeState parses it to a long, with 25 as its fallback.
        return TextUtils.isEmpty(value) ? "25" : value;
    }

    public static void setOrderCompleteTakeOutDinner(boolean isEnabled) {
        ConfigStore.put("OrderCompleteTakeOutDinner", isEnabled ? "1" : "0");
    }

    public static String getUniqueAppId() {
        // Returns an empty string when unset, so an unset id reads the same as one saved as empty.
        return ConfigStore.getValue("unique_app_id", "");
    }

    public static void setOrderCompleteWxNotification(boolean isEnabled) {
        ConfigStore.put("OrderCompleteWxNotification", isEnabled ? "1" : "0");
    }

    public static boolean isWaitTimeCalculateByOrderDatetime() {
        return ConfigStore.getValue("waitTimeCalculateByOrderDatetime", "0").equals("1");
    }

    public static int getZoomValue() {
        // Default 100. Non-numeric stored text makes Integer.parseInt throw NumberFormatException
        // to the caller.
        return Integer.parseInt(ConfigStore.getValue("zoomValue", "100"));
    }

    public static boolean isChaseProductFrontShow() {
        String value = ConfigStore.getValue("isChaseProductFrontShow", "0");
        // False whenever StringUtil3.isValid rejects the stored text; otherwise true only for "1".
        return StringUtil3.isValid(value) ? value.equals("1") : false;
    }

    /**
     * 是否播报换台语音
     */
    public static boolean isKdsVoiceReminderChangeTableEnabled() {
        // Each per-event voice option defaults to on, while the master switch
        // isKdsVoiceReminderEnabled defaults to off.
        return "1".equals(ConfigStore.getValue("kds_voice_reminder_change_table_enabled", "1"));
    }

    public static void setSelectedProcessUids(String value) {
        ConfigStore.put("selectedProcessUids", value);
    }

    /**
     * 是否启用 KDS 语音提醒
     */
    public static boolean isKdsVoiceReminderEnabled() {
        return "1".equals(ConfigStore.getValue("kds_voice_reminder_enabled", "0"));
    }

    /**
     * 是否播报新订单语音
     */
    public static boolean isKdsVoiceReminderNewOrderEnabled() {
        return "1".equals(ConfigStore.getValue("kds_voice_reminder_new_order_enabled", "1"));
    }

    public static void setKdsV2ShowDishSubtotal(boolean selected) {
        ConfigStore.put("kds_v2_show_dish_subtotal", selected ? "1" : "0");
    }

    public static boolean isKdsVoiceReminderQuickEnabled() {
        return "1".equals(ConfigStore.getValue("kds_voice_reminder_quick_enabled", "1"));
    }

    public static void setShowDishWhenPrecedingIncomplete(boolean selected) {
        ConfigStore.put("showDishWhenPrecedingIncomplete", selected ? "1" : "0");
    }

    /**
     * 是否播报退菜语音
     */
    public static boolean isKdsVoiceReminderRefundEnabled() {
        return "1".equals(ConfigStore.getValue("kds_voice_reminder_refund_enabled", "1"));
    }

    public static void setKdsV2ShowOrderTime(boolean selected) {
        ConfigStore.put("kds_v2_show_order_time", selected ? "1" : "0");
    }

    /**
     * 是否播报转菜语音
     */
    public static boolean isKdsVoiceReminderTransferEnabled() {
        return "1".equals(ConfigStore.getValue("kds_voice_reminder_transfer_enabled", "1"));
    }

    public static void setTimeoutAlarm(boolean selected) {
        ConfigStore.put("is_timeout_alarm", selected ? "1" : "0");
    }

    /**
     * 是否启用语音唤醒播报
     */
    public static boolean isKdsVoiceReminderWakeUpEnabled() {
        return "1".equals(ConfigStore.getValue("kds_voice_reminder_wake_up_enabled", "1"));
    }

    public static void setTimeoutMinute(String sTimeoutMinute) {
        // Stored unchecked; getTimeoutMinute turns an empty value into "20".
        ConfigStore.put("timeout_minute", sTimeoutMinute);
    }

    public static boolean isMakeDevRejectTakeOut() {
        return "1".equals(ConfigStore.getValue("make_dev_reject_take_out", "0"));
    }

    public static void setTimeoutLevel1Enabled(boolean selected) {
        ConfigStore.put("timeout_level1_enabled", selected ? "1" : "0");
    }

    public static boolean isTimeoutLevel1Enabled() {
        // Both timeout levels count as enabled unless "0" has been stored.
        return "1".equals(ConfigStore.getValue("timeout_level1_enabled", "1"));
    }

    public static void setTimeoutLevel1Minute(String sTimeoutLevel1Minute) {
        // Stored as given with no numeric check; KdsRuntimeState.loadSettings catches a parse
        // failure and uses 15.
        ConfigStore.put("timeout_level1_minute", sTimeoutLevel1Minute);
    }

    public static void setTimeoutLevel2Enabled(boolean selected) {
        ConfigStore.put("timeout_level2_enabled", selected ? "1" : "0");
    }

    public static boolean isTimeoutLevel2Enabled() {
        return "1".equals(ConfigStore.getValue("timeout_level2_enabled", "1"));
    }

    public static void setTimeoutLevel2Minute(String sTimeoutLevel2Minute) {
        // Also stored unchecked; loadSettings replaces an unparsable value with 25.
        ConfigStore.put("timeout_level2_minute", sTimeoutLevel2Minute);
    }

    public static void setWaitTimeCalculateByOrderDatetime(boolean selected) {
        ConfigStore.put("waitTimeCalculateByOrderDatetime", selected ? "1" : "0");
    }

    public static boolean isOrderCompleteWxNotification() {
        return ConfigStore.getValue("OrderCompleteWxNotification", "0").equals("1");
    }

    public static boolean isOrderCompleteBrightTvCall() {
        return ConfigStore.getValue("OrderCompleteBrightTvCall", "0").equals("1");
    }

    public static boolean isOrderCompleteBrightTvFilterTakeOut() {
        return ConfigStore.getValue("OrderCompleteBrightTvFilterTakeOut", "0").equals("1");
    }

    public static boolean isOrderCompleteTakeOutDinner() {
        return ConfigStore.getValue("OrderCompleteTakeOutDinner", "0").equals("1");
    }

    public static boolean isPrintTextPlusIv() {
        String value = ConfigStore.getValue("isPrintTextPlusIv", "0");
        // Same rule as isChaseProductFrontShow: false if StringUtil3.isValid rejects the text,
        // otherwise true only for "1".
        return StringUtil3.isValid(value) ? value.equals("1") : false;
    }

    public static int getDishFinishType() {
        // Default 1, parsed without a guard.
        return Integer.parseInt(ConfigStore.getValue("DishFinishType", "1"));
    }

    public static boolean isKdsV2ShowDishSubtotal() {
        return "1".equals(ConfigStore.getValue("kds_v2_show_dish_subtotal", "0"));
    }

    public static boolean isKdsV2ShowOrderTime() {
        return "1".equals(ConfigStore.getValue("kds_v2_show_order_time", "0"));
    }

    public static int getOrderSaveDay() {
        // Default 3, which matches the initial value of KdsRuntimeState.orderSaveDay.
        return Integer.parseInt(ConfigStore.getValue("OrderSaveDay", "3"));
    }

    public static boolean isTimeoutAlarm() {
        // Defaults to "1", so the alarm is on when nothing is stored. KdsRuntimeState.timeoutAlarm
        // still starts as false until loadSettings runs.
        String value = ConfigStore.getValue("is_timeout_alarm", "1");
        return StringUtil3.isValid(value) ? value.equals("1") : false;
    }

    public static int getOrderShowType() {
        return Integer.parseInt(ConfigStore.getValue("orderShowType", "1"));
    }

    public static boolean isAiProducePreAutoComplete() {
        return ConfigStore.getValue("AIProducePreAutoComplete", "0").equals("1");
    }

    /**
     * 标签打印类型掩码，无法解析时为 11。
     */
    public static int getV2PickDishPrintLabelTypeMask() {
        String value = ConfigStore.getValue("v2_pick_dish_print_label_type_mask", "11");
        try {
            // Returns 11 both when the key is unset and when the stored text is not an integer.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 11;
        }
    }

    public static int getAiProduceType() {
        // KdsRuntimeState enables manualTransferDishStudy only when this returns 1.
        return Integer.parseInt(ConfigStore.getValue("AiProduceType", "1"));
    }

    public static boolean isV2ClearSearchAfterPick() {
        return ConfigStore.getValue("v2_clear_search_after_pick_dish", "0").equals("1");
    }

    public static boolean isCanClickCompleteWhenPrecedingIncomplete() {
        return "1".equals(ConfigStore.getValue("canClickCompleteWhenPrecedingIncomplete", "0"));
    }

    public static void setAIProducePreAutoComplete(boolean selected) {
        ConfigStore.put("AIProducePreAutoComplete", selected ? "1" : "0");
    }

    public static boolean isV2CompleteProcessCountdown() {
        return ConfigStore.getValue("v2CompleteProcessCountdown", "0").equals("1");
    }

    public static String getControlDevIp() {
        return ConfigStore.getValue("ControlDevIp", "");
    }

    public static boolean isV2EnablePartFinish() {
        return ConfigStore.getValue("v2EnablePartFinish", "0").equals("1");
    }

    public static void setCanClickCompleteWhenPrecedingIncomplete(boolean selected) {
        ConfigStore.put("canClickCompleteWhenPrecedingIncomplete", selected ? "1" : "0");
    }

    public static boolean isNeedConfirmWhenScanCompleteProduct() {
        return ConfigStore.getValue("needConfirmWhenScanCompleteProduct", "0").equals("1");
    }

    public static int getFoodOrderSourceMode() {
        String value = ConfigStore.getValue("FoodOrderSourceMode", "1");
        try {
            int mode = Integer.parseInt(value);
            // Only 0 and 1 are accepted: a stored "2" or "x" both return 1.
            return mode == 0 || mode == 1 ? mode : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    public static void setControlDevIp(String controlDevIp) {
        ConfigStore.put("ControlDevIp", controlDevIp);
    }

    public static boolean isNeedScanCompleteProduct() {
        return ConfigStore.getValue("needScanCompleteProduct", "0").equals("1");
    }

    public static String getGeTuiPushAlias() {
        return ConfigStore.getValue("GeTuiPushAlias", "");
    }

    public static boolean isV2PickDishPrintLabel() {
        return ConfigStore.getValue("v2_pick_dish_print_label", "0").equals("1");
    }

    public static boolean isDengJiaoOperateLimit() {
        return ConfigStore.getValue("IsDengJiaoOperateLimit", "0").equals("1");
    }

    public static void setGeTuiPushAlias(String alias) {
        ConfigStore.put("GeTuiPushAlias", alias);
    }

    public static boolean isManualTransferDishStudy() {
        return ConfigStore.getValue("IsManualTransferDishStudy", "0").equals("1");
    }

    public static void setDengJiaoOperateLimit(boolean isDengJiaoOperateLimit) {
        ConfigStore.put("IsDengJiaoOperateLimit", isDengJiaoOperateLimit ? "1" : "0");
    }

    public static boolean isProductMergeInOrder() {
        return ConfigStore.getValue("ProductMergeInOrder", "0").equals("1");
    }

    public static boolean isScaleCanLock() {
        return ConfigStore.getValue("IsScaleCanLock", "0").equals("1");
    }

    public static void setManualTransferDishStudy(boolean manualTransferDishStudy) {
        ConfigStore.put("IsManualTransferDishStudy", manualTransferDishStudy ? "1" : "0");
    }

    public static boolean isScaleValueKgToJin() {
        return ConfigStore.getValue("ScaleValueKgToJin", "0").equals("1");
    }

    public static String getKdsLocalName() {
        return ConfigStore.getValue("kds_local_name", "");
    }

    public static void setPrintTextPlusIv(boolean printTextPlusIv) {
        ConfigStore.put("isPrintTextPlusIv", printTextPlusIv ? "1" : "0");
    }

    public static boolean isTakeOutDishPrint() {
        // Defaults to on when unset.
        return ConfigStore.getValue("TakeOutDishPrint", "1").equals("1");
    }

    public static String getKdsNumberNamePrefix() {
        return ConfigStore.getValue("kds_number_name_prefix", "");
    }

    public static void setScaleCanLock(boolean scaleCanLock) {
        ConfigStore.put("IsScaleCanLock", scaleCanLock ? "1" : "0");
    }

    public static boolean isTheSameProductMerge() {
        return ConfigStore.getValue("theSameProductMerge", "0").equals("1");
    }

    public static String getLanSyncHostIp() {
        return ConfigStore.getValue("LanSyncHostIp", "");
    }

    public static void setKdsVoiceReminderChangeTableEnabled(boolean selected) {
        ConfigStore.put("kds_voice_reminder_change_table_enabled", selected ? "1" : "0");
    }

    public static void setV2ClearSearchAfterPick(boolean selected) {
        ConfigStore.put("v2_clear_search_after_pick_dish", selected ? "1" : "0");
    }

    public static void setKdsVoiceReminderEnabled(boolean selected) {
        ConfigStore.put("kds_voice_reminder_enabled", selected ? "1" : "0");
    }

    public static void setV2CompleteProcessCountdown(boolean countdown) {
        ConfigStore.put("v2CompleteProcessCountdown", countdown ? "1" : "0");
    }

    public static String getLastCheckLocalIp() {
        return ConfigStore.getValue("LastCheckLocalIp", "");
    }

    public static void setKdsVoiceReminderNewOrderEnabled(boolean selected) {
        ConfigStore.put("kds_voice_reminder_new_order_enabled", selected ? "1" : "0");
    }

    public static void setKdsVoiceReminderQuickEnabled(boolean selected) {
        ConfigStore.put("kds_voice_reminder_quick_enabled", selected ? "1" : "0");
    }

    public static String getMakeDevIp() {
        return ConfigStore.getValue("MakeDevIp", "");
    }

    public static void setKdsVoiceReminderRefundEnabled(boolean selected) {
        ConfigStore.put("kds_voice_reminder_refund_enabled", selected ? "1" : "0");
    }

    public static void setV2EnablePartFinish(boolean enablePartFinish) {
        ConfigStore.put("v2EnablePartFinish", enablePartFinish ? "1" : "0");
    }

    public static int getManualAiProduceType() {
        // Uses a separate key from AiProduceType; default 1, parsed without a guard.
        return Integer.parseInt(ConfigStore.getValue("ManualAiProduceType", "1"));
    }

    public static void setKdsVoiceReminderTransferEnabled(boolean selected) {
        ConfigStore.put("kds_voice_reminder_transfer_enabled", selected ? "1" : "0");
    }

    public static void setNeedConfirmWhenScanCompleteProduct(boolean isChecked) {
        ConfigStore.put("needConfirmWhenScanCompleteProduct", isChecked ? "1" : "0");
    }

    public static String getOperateModel() {
        // The default matches the initial KdsRuntimeState.operateModel.
        return ConfigStore.getValue("operate_model", "菜品模式");
    }

    public static void setKdsVoiceReminderWakeUpEnabled(boolean selected) {
        ConfigStore.put("kds_voice_reminder_wake_up_enabled", selected ? "1" : "0");
    }

    public static void setNeedScanCompleteProduct(boolean isChecked) {
        ConfigStore.put("needScanCompleteProduct", isChecked ? "1" : "0");
    }

    public static int getPrintCount() {
        // Returns the stored count plus one: an unset key ("0") gives 1, and a stored "2" gives 3.
        return Integer.parseInt(ConfigStore.getValue("PrintCount", "0")) + 1;
    }

    public static void setLanSyncHostIp(String hostIp) {
        // A null host is stored as an empty string, which matches the getter's default.
        ConfigStore.put("LanSyncHostIp", hostIp == null ? "" : hostIp);
    }

    public static int getProcessStartTimeType() {
        return Integer.parseInt(ConfigStore.getValue("ProcessStartTimeType", "1"));
    }

    public static void setLanSyncRole(String role) {
        // Stored as given; getLanSyncRole falls back to the text of LanSyncRole.NONE.
        ConfigStore.put("LanSyncRole", role);
    }

    public static int getProcessType() {
        // Default 1; loadSettings copies this value into KdsRuntimeState.processType.
        return Integer.parseInt(ConfigStore.getValue("processType", "1"));
    }

    public static void setLastCheckLocalIp(String ip) {
        ConfigStore.put("LastCheckLocalIp", ip);
    }

    public static void setV2PickDishPrintLabel(boolean printLabel) {
        ConfigStore.put("v2_pick_dish_print_label", printLabel ? "1" : "0");
    }

    public static String getRunType() {
        return ConfigStore.getValue("run_type", "");
    }

    public static void setLastQueryCrossStorePrintInfoDateTime(String datetime) {
        // Null or empty input skips the date conversion and is stored as given. Any other input is
        // parsed and reformatted with DateUtils, so the saved text uses the DateUtils output
        // format.
        if (!TextUtils.isEmpty(datetime)) {
            // 保存的时间比传入时间晚一秒
            Date date = DateUtils.strToDate(datetime);
            datetime = DateUtils.dateToStr(new Date(date.getTime() + 1000L));
        }
        ConfigStore.put("last_queryCrossStorePrintInfo_dateTime", datetime);
    }

    public static int getScaleType() {
        // Default 0. setScaleType writes the same key with String.valueOf, so values round-trip.
        return Integer.parseInt(ConfigStore.getValue("scale_type", "0"));
    }

    public static void setScaleType(int type) {
        ConfigStore.put("scale_type", String.valueOf(type));
    }

    public static void setScaleValueKgToJin(boolean kgToJin) {
        ConfigStore.put("ScaleValueKgToJin", kgToJin ? "1" : "0");
    }

    public static void setMakeDevIp(String ip) {
        ConfigStore.put("MakeDevIp", ip);
    }

    public static void setProductMergeInOrder(boolean selected) {
        // KdsRuntimeState.loadSettings calls this with true whenever processType is 4.
        ConfigStore.put("ProductMergeInOrder", selected ? "1" : "0");
    }

    public static String getSelectedProcessUids() {
        // Returns the text exactly as stored, or an empty string when unset.
        return ConfigStore.getValue("selectedProcessUids", "");
    }

    public static void setMakeDevRejectTakeOut(boolean selected) {
        ConfigStore.put("make_dev_reject_take_out", selected ? "1" : "0");
    }

    public static void setTakeOutDishPrint(boolean selected) {
        ConfigStore.put("TakeOutDishPrint", selected ? "1" : "0");
    }

    public static long getSelectedStationUid() {
        // Parsed as a long with default 0; non-numeric text throws NumberFormatException.
        return Long.parseLong(ConfigStore.getValue("selectedStationUid", "0"));
    }

    public static void setTheSameProductMerge(boolean selected) {
        ConfigStore.put("theSameProductMerge", selected ? "1" : "0");
    }

    public static void setProcessStartTimeType(int value) {
        ConfigStore.put("ProcessStartTimeType", String.valueOf(value));
    }

    public static void setProcessType(int value) {
        ConfigStore.put("processType", String.valueOf(value));
    }

    public static void setScreenType(int value) {
        ConfigStore.put("screenType", String.valueOf(value));
    }

    public static void setSelectedStationUid(long value) {
        ConfigStore.put("selectedStationUid", String.valueOf(value));
    }

    public static void setZoomValue(int value) {
        ConfigStore.put("zoomValue", String.valueOf(value));
    }

    public static int getDishShowType() {
        // When unset, the default comes from defaultDishShowType, so a restaurant reads 3 and any
        // other category reads 1.
        return Integer.parseInt(ConfigStore.getValue("DishShowType", String.valueOf(defaultDishShowType(CategoryConfig.isRestaurant()))));
    }

    public static void setAiProduceType(int value) {
        ConfigStore.put("AiProduceType", String.valueOf(value));
    }

    public static int defaultDishShowType(boolean isRestaurant) {
        // Also sets the initial KdsRuntimeState.dishShowType, so the in-memory default and the
        // stored default agree.
        return isRestaurant ? 3 : 1;
    }

    public static void setFoodOrderSourceMode(int value) {
        ConfigStore.put("FoodOrderSourceMode", String.valueOf(value));
    }

    public static boolean hasPrintLabelType(int labelType) {
        // Tests labelType as bits against the mask. With the default mask 11, labelType 2 gives 2
        // & 11 = 2, so true; labelType 4 gives 4 & 11 = 0, so false.
        return (labelType & getV2PickDishPrintLabelTypeMask()) != 0;
    }

    public static String getLanSyncRole() {
        // The default is the string form of LanSyncRole.NONE.
        return ConfigStore.getValue("LanSyncRole", LanSyncRole.NONE.toString());
    }

    public static void setDishFinishType(int value) {
        ConfigStore.put("DishFinishType", String.valueOf(value));
    }

    public static SdkCashier getLoginCashier() {
        // Not stored in ConfigStore; reads the cashier from the current app session.
        return AppConfig.session.getLoginCashier();
    }

    public static void setDishShowType(int value) {
        ConfigStore.put("DishShowType", String.valueOf(value));
    }

    public static void setManualAiProduceType(int value) {
        ConfigStore.put("ManualAiProduceType", String.valueOf(value));
    }

    /**
     * 订单保存天数
     */
    public static void setOrderSaveDay(int value) {
        // Read back by getOrderSaveDay, with default 3.
        ConfigStore.put("OrderSaveDay", String.valueOf(value));
    }

    public static void setOrderShowType(int value) {
        ConfigStore.put("orderShowType", String.valueOf(value));
    }

    public static void setV2PickDishPrintLabelTypeMask(int value) {
        // hasPrintLabelType tests its bits against the value stored here.
        ConfigStore.put("v2_pick_dish_print_label_type_mask", String.valueOf(value));
    }

    /**
     * 是否显示菜品识别面板（AI 摄像头画面），0-否 1-是（默认否）
     */
    public static boolean isFoodPanelVisible() {
        return "1".equals(ConfigStore.getValue("foodPanelVisible", "0"));
    }
}
