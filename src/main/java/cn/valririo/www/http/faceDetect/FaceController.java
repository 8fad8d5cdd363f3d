/*
 * Holds the process-wide face recognition settings in static fields and routes recognition work to
 * the configured platform. faceDetectInit runs on a background thread. It loads the
 * FaceConfigModel from the first sync-config row of type "1001", then starts the platform-specific
 * setup. For platform 1 that setup is fetching the share user ids, then paging the group list into
 * group_ids filtered by user id prefix. searchFaces lets a recognition through only when the
 * service is open, the platform is supported and the stored remaining count is above zero.
 * addCustomerImageRecognition reports each recognition result to the server and stores the
 * remaining count that comes back.
 */
package cn.valririo.www.http.faceDetect;

import android.graphics.Bitmap;
import android.os.Build;

import cn.leapad.valririo.sync.entity.FaceConfigModel;
import cn.leapad.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.faceTencent.GroupListResponse;
import cn.valririo.www.http.faceTencent.TencentFaceApi;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.RecognitionRemainingTime;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.util.ClickUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.StringUtil3;
import cn.valririo.www.util.GsonUtils;
import cn.valririo.www.vo.FaceRecognitionLog;

import api.PayConstants;
import executor.TaskExecutor;

import http.ApiRequester;
import http.ApiCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ai.AiUtils;

import logging.LogWriter;
import logging.Logger;

import config.AppConfig;

import app.kds.AppPreferences;

import res.StringRes2;

import kitchen.SyncApiConfigDao;

import json.JsonParser;

public class FaceController {

    public static int MARGIN_HEIGHT_MIN_DIV = 10;
    public static int MARGIN_MIN_DIV = 8;
    /**
     * Fraction form of the width percentage setting. initFaceConfig overwrites it, and the default
     * 0.2 stays only if parsing fails.
     */
    public static double THRESHOLD_CAPTURE_WIDTH_DIV = 0.2;
    public static FaceConfigModel faceConfigModel;
    /**
     * Replaced by the configured threshold whenever initConfig loads a model.
     */
    public static float DEFAULT_THRESHOLD = 90;

    /**
     * Group ids gathered across all pages. faceGroupSwitch must create this list before
     * getFaceGroups adds to it.
     */
    public static List<String> group_ids;
    /**
     * User ids whose groups are collected. When null or empty, the logged-in account's own user id
     * is used instead.
     */
    private static List<Integer> shareUserIds;
    /**
     * Paging position for the group-list request. It moves forward 1000 per page and is reset to 0
     * by faceGroupSwitch.
     */
    private static int offset;

    public static int DETECT_PHOTO_CNT = 3;
    /**
     * Both dimensions are replaced by the stored preference values in initFaceConfig, and these
     * defaults are passed in as the fallback strings.
     */
    public static int TARGET_WIDTH = 1280;
    public static int TARGET_HEIGHT = 720;

    /**
     * Resets the paging and empties the group list before fetching, so a new fetch never adds to
     * the results of an earlier one.
     */
    public static void faceGroupSwitch() {
        offset = 0;
        group_ids = new ArrayList<>();
        getFaceGroups();
    }

    /**
     * Fetches one page of groups from the Tencent API and filters it on the executor thread. The
     * callback for a full page calls this method again, so paging continues until all groups are
     * read. Nothing happens without a loaded config or when the platform is not 1.
     */
    public static void getFaceGroups() {
        if (faceConfigModel == null) {
            return;
        }

        if (faceConfigModel.getFacePlatform() == 1) {
            TencentFaceApi.getGroupList(offset, faceConfigModel, new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    GroupListResponse response = JsonParser.parseObject(apiRespondData.getRaw(), "Response", GroupListResponse.class);
                    // An empty or unparsable page ends the paging without moving the offset.
                    if (response != null && ListUtil.isNotEmpty(response.GroupInfos)) {
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                List<String> newGroupIds = new ArrayList<>();
                                if (ListUtil.isNotEmpty(shareUserIds)) {
                                    for (GroupListResponse.GroupInfo info : response.GroupInfos) {
                                        for (Integer userId : shareUserIds) {
                                            // Matching is by string prefix of the group id. The
                                            // break stops a group from being added twice when
                                            // several share user ids match it.
                                            if (info.GroupId.startsWith("" + userId)) {
                                                Logger.i("jcs---->group_id=" + info.GroupId);
                                                newGroupIds.add(info.GroupId);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // Without share ids, only groups that start with the account's
                                    // own user id are kept.
                                    String userId = AppConfig.loginAccount.getUserId() + "";
                                    for (GroupListResponse.GroupInfo info : response.GroupInfos) {
                                        if (info.GroupId.startsWith(userId)) {
                                            Logger.i("jcs---->group_id=" + info.GroupId);
                                            newGroupIds.add(info.GroupId);
                                        }
                                    }
                                }

                                group_ids.addAll(newGroupIds);

                                // 分页拉取，每页 1000 个分组
                                offset += 1000;
                                // Example with GroupNum 2500: pages are fetched at offsets 0, 1000
                                // and 2000. After the third page the offset is 3000, and since
                                // 2500 > 3000 is false the paging stops.
                                if (response.GroupNum != null && response.GroupNum > offset) {
                                    getFaceGroups();
                                }
                            }
                        });
                    }
                }

                // A failed page ends the paging silently, and group_ids keeps the pages already
                // gathered.
                @Override
                public void error(ApiRespondData respond) {
                }

            });
        }
    }

    /**
     * Only the first matching config row is read. If there is no row, the JSON is empty, or Gson
     * returns null, faceConfigModel keeps its previous value.
     */
    public static void initConfig() {
        List<SyncApiConfig> syncApiConfigs = SyncApiConfigDao.getInstance().query("typeNumber=?", new String[]{"1001"});
        if (ListUtil.isNotEmpty(syncApiConfigs)) {
            String customJson = syncApiConfigs.get(0).getCustomJson();
            if (StringUtil3.isNotEmpty(customJson)) {
                faceConfigModel = GsonUtils.getGson().fromJson(customJson, FaceConfigModel.class);
                if (faceConfigModel != null) {
                    DEFAULT_THRESHOLD = faceConfigModel.getDefaultThreshold();
                    LogWriter.getInstance().write(faceConfigModel.toString());
                    Logger.i("jcs---->IsOpen= " + faceConfigModel.getIsOpen() + "FacePlatform= " + faceConfigModel.getFacePlatform());
                }
            }
        }
    }

    /**
     * Loads capture size and face-width ratio from preferences. If the percentage cannot be
     * parsed, the exception is swallowed and the previous ratio stays.
     */
    public static void initFaceConfig() {
        TARGET_WIDTH = AppPreferences.getTargetWidth(TARGET_WIDTH + "");
        TARGET_HEIGHT = AppPreferences.getTargetHeight(TARGET_HEIGHT + "");

        try {
            // Example: "20%" becomes "20", then 20 / 100 = 0.2.
            String percentStr = AppPreferences.getWidthPercentage().replace("%", "");
            THRESHOLD_CAPTURE_WIDTH_DIV = Double.parseDouble(percentStr) * 1.0 / 100;
            Logger.i("jcs---->THRESHOLD_CAPTURE_WIDTH_DIV = " + THRESHOLD_CAPTURE_WIDTH_DIV);
            LogWriter.getInstance().write("FaceWidthPercentage = " + THRESHOLD_CAPTURE_WIDTH_DIV);
        } catch (Exception e) {
        }
    }

    /**
     * Posts only the common parameters to the recognition endpoint to refresh the remaining-count
     * preference that searchFaces checks.
     */
    public static void searchRecognitionRemainingTime() {
        String url = PayConstants.buildUrl(PayConstants.baseUrl, "pos/v1/imageRecognition/addCustomerImageRecognition");
        Map<String, Object> param = new HashMap<>(PayConstants.commonParams);
        ApiRequester.request(url, ManagerApp.getInstance(), param, RecognitionRemainingTime.class, null, new ApiCallback() {
            @Override
            public void error(ApiRespondData respond) {
                Logger.i("addCustomerImageRecognition....response = " + respond.getRaw());
            }

            @Override
            public void success(ApiRespondData respond) {
                RecognitionRemainingTime result = (RecognitionRemainingTime) respond.getResult();

                if (result != null) {
                    AppPreferences.setRecognitionRemainingTimes(result.getImageRecognitionRemainingTimes());
                    Logger.i("addCustomerImageRecognition....response = " + result.getImageRecognitionRemainingTimes());
                }
            }
        });
    }

    /**
     * Loads the share user ids, then starts the group refresh.
     */
    public static void queryCustomerShareUserIds() {
        String url = PayConstants.buildUrl(PayConstants.baseUrl, "pos/v1/customer/queryCustomerShareUserIds");
        HashMap<String, Object> param = new HashMap<>(PayConstants.commonParams);

        ApiRequester.request(url, ManagerApp.getInstance(), param, null, null, new ApiCallback() {
            @Override
            public void error(ApiRespondData respond) {
                Logger.i("jcs----->" + respond.getRaw());
                // On a transport error the group refresh still runs, using whatever shareUserIds
                // already holds; with none it falls back to the account's own id.
                faceGroupSwitch();
            }

            @Override
            public void success(ApiRespondData respond) {
                // A reply with a failed status returns before faceGroupSwitch, so in that case no
                // group refresh takes place.
                if (!respond.isSuccess()) {
                    return;
                }
                Logger.i("jcs----->" + respond.getRaw());
                // Reads the integer list under the "data" key of the raw reply.
                shareUserIds = JsonParser.parseList(respond.getRaw(), "data", Integer.class);
                faceGroupSwitch();
            }
        });
    }

    /**
     * Checks run in a fixed order: service open, then platform 3 rejected, then remaining count
     * above zero, then platform 1 sent to Tencent. Each rejection both posts a toast event and
     * calls callback.error with status "error", so the caller always hears back.
     */
    public static void searchFaces(String groupId, Bitmap bitmap, final ApiCallback callback) {
        if (isSupportFace()) {
            // isSupportFace has already guaranteed that faceConfigModel is non-null here.
            if (faceConfigModel.getFacePlatform() == 3) {
                String errorInfo = "不支持计算棒人脸识别";
                ToastEvent toastEvent = new ToastEvent();
                toastEvent.setErrorMsg(errorInfo);
                BusProvider.getInstance().post(toastEvent);

                ApiRespondData respondData = new ApiRespondData();
                respondData.setStatus("error");
                respondData.setMessage(errorInfo);
                callback.error(respondData);
                return;
            }

            // The count is the stored preference value. It is refreshed only by server replies,
            // not lowered here.
            if (AppPreferences.getRemainingRecognitionTimes() > 0) {

                AiUtils.prepareRecognition();

                if (faceConfigModel.getFacePlatform() == 1) {
                    TencentFaceApi.searchFaces(groupId, bitmap, faceConfigModel, callback);
                } else {
                    String errorInfo = "不支持的人脸识别模式";
                    ToastEvent toastEvent = new ToastEvent();
                    toastEvent.setErrorMsg(errorInfo);
                    BusProvider.getInstance().post(toastEvent);

                    ApiRespondData respondData = new ApiRespondData();
                    respondData.setStatus("error");
                    respondData.setMessage(errorInfo);
                    callback.error(respondData);
                }

            } else {
                // 识别次数用完了
                searchRecognitionRemainingTime();
                // The refresh above runs asynchronously, so this rejection uses the old count; a
                // later call can pass once the preference is updated.
                String errorInfo = ManagerApp.getInstance().getString(StringRes2.recognition_times_have_run_out);
                ToastEvent toastEvent = new ToastEvent();
                toastEvent.setErrorMsg(errorInfo);
                BusProvider.getInstance().post(toastEvent);

                ApiRespondData respondData = new ApiRespondData();
                respondData.setStatus("error");
                respondData.setMessage(errorInfo);
                callback.error(respondData);
            }
        } else {
            // Reached when no config is loaded or the service is switched off.
            String errorInfo = ManagerApp.getInstance().getString(StringRes2.face_service_shut_down);
            ToastEvent toastEvent = new ToastEvent();
            toastEvent.setErrorMsg(errorInfo);
            BusProvider.getInstance().post(toastEvent);

            ApiRespondData respondData = new ApiRespondData();
            respondData.setStatus("error");
            respondData.setMessage(errorInfo);
            callback.error(respondData);
        }
    }

    /**
     * Passes the URL returned by AiUtils.uploadBitmap to the report below as the image link.
     */
    public static void addCustomerImageRecognition(Bitmap bitmap, String customerUid) {
        final String uploadUrl = AiUtils.uploadBitmap(bitmap, customerUid);
        addCustomerImageRecognition(customerUid, uploadUrl);
    }

    /**
     * Sends a single recognition log for this customer and picks the endpoint by billing mode.
     */
    private static void addCustomerImageRecognition(String customerUid, String url) {
        Map<String, Object> param = new HashMap<>(PayConstants.commonParams);

        List<FaceRecognitionLog> logs = new ArrayList<>(1);
        FaceRecognitionLog log = new FaceRecognitionLog();
        log.setCustomerUid(customerUid);

        // A customer uid of "0" marks a failed recognition (result code 0), and any other uid
        // marks a success (result code 1).
        if (!"0".equals(customerUid)) {
            // 成功识别
            log.setResultCode(1);
        } else {
            // 失败识别
            log.setResultCode(0);
        }

        log.setDatetime(DateUtil.getNowDateTime());
        log.setUserId(AppConfig.loginAccount.getUserId());
        log.setUid(DecimalFormatUtil.generateUid());

        log.setImageUrl(url);
        logs.add(log);
        param.put("logs", logs);

        String API;
        // isBillByPoint checks only platform 2 and bill type 1, not whether the service is open.
        // In that mode the reply is only logged and the remaining count is not updated.
        if (isBillByPoint()) {
            // 按积分收费
            API = "pos/v1/imageRecognition/addByVipTypeTerminal";
            ApiRequester.request(PayConstants.buildUrl(PayConstants.baseUrl, API), ManagerApp.getInstance(), param, null, null, new ApiCallback() {
                @Override
                public void error(ApiRespondData respond) {
                    Logger.i("addCustomerImageRecognition....response = " + respond.getRaw());
                }

                @Override
                public void success(ApiRespondData respond) {
                    Logger.i("addCustomerImageRecognition....response = " + respond.getRaw());
                }
            });
        } else {
            API = "pos/v1/imageRecognition/addCustomerImageRecognition";
            // In count-billed mode the reply carries the new remaining count, which replaces the
            // stored preference.
            ApiRequester.request(PayConstants.buildUrl(PayConstants.baseUrl, API), ManagerApp.getInstance(), param, RecognitionRemainingTime.class, null, new ApiCallback() {
                @Override
                public void error(ApiRespondData respond) {
                    Logger.i("addCustomerImageRecognition....response = " + respond.getRaw());
                }

                @Override
                public void success(ApiRespondData respond) {
                    RecognitionRemainingTime result = (RecognitionRemainingTime) respond.getResult();

                    if (result != null) {
                        AppPreferences.setRecognitionRemainingTimes(result.getImageRecognitionRemainingTimes());
                        Logger.i("addCustomerImageRecognition....response = " + result.getImageRecognitionRemainingTimes());
                    }
                }
            });
        }
    }

    /**
     * All setup, including the database query, runs on the executor, not on the calling thread.
     */
    public static void faceDetectInit() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // On an x86 CPU setup stops. The toast is shown only when a face config row
                // exists and not on a fast repeated click, so devices without face config get no message.
                if (Build.CPU_ABI.contains("x86")) {

                    List<SyncApiConfig> syncApiConfigs = SyncApiConfigDao.getInstance().query("typeNumber=?", new String[]{"1001"});
                    if (ListUtil.isNotEmpty(syncApiConfigs) && !ClickUtil.isFastClick()) {
                        String errorInfo = ManagerApp.getInstance().getString(StringRes2.cpu_not_support);
                        ToastEvent toastEvent = new ToastEvent();
                        toastEvent.setErrorMsg(errorInfo);
                        BusProvider.getInstance().post(toastEvent);
                    }
                    return;
                }

                // The order matters: the config must load first because the platform checks below
                // read faceConfigModel.
                initConfig();
                if (faceConfigModel != null) {
                    // Platform 3 with AiUtils in rods mode fails this check and falls through to
                    // the share-id and group path, as do platforms 1 and other values.
                    if (isCalculateRodsFace()) {
                        ValririoCalculateRodsFaceApi.updateFaceDb();
                    } else if (isValririoOfflineFace()) {
                        ValririoOfflineFaceApi.INSTANCE.init(ManagerApp.getInstance());
                    } else {
                        FaceController.queryCustomerShareUserIds();
                    }
                }
            }
        });
    }

    /**
     * Every platform check below that calls this one also implies faceConfigModel is non-null.
     */
    public static boolean isSupportFace() {
        return faceConfigModel != null && faceConfigModel.getIsOpen() == 1;
    }

    /**
     * Platform 2 is the offline mode and counts only while the service is open.
     */
    public static boolean isValririoOfflineFace() {
        return isSupportFace() && faceConfigModel.getFacePlatform() == 2;
    }

    /**
     * Point billing applies only to platform 2 with bill type 1.
     */
    public static boolean isBillByPoint() {
        return faceConfigModel != null
                && faceConfigModel.getFacePlatform() == 2
                && faceConfigModel.getBill_type() == 1;
    }

    /**
     * 平台为计算棒且不处于 AiUtils.isRodsMode()
     */
    public static boolean isCalculateRodsFace() {
        return isSupportFace() && faceConfigModel.getFacePlatform() == 3 && !AiUtils.isRodsMode();
    }

    /**
     * 注册类型为 1 或 2
     */
    public static boolean isClientRegisterFace() {
        return isSupportFace() && (faceConfigModel.getRegisterType() == 1 || faceConfigModel.getRegisterType() == 2);
    }
}
