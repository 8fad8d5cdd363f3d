/*
 * Runs face payment through the WxPayFace SDK and a valririo server. goWxFacePay starts SDK init,
 * gets rawdata from the SDK, posts it to /payment/faceInit, and turns the returned WxConfig into
 * SDK parameters. It then either asks the SDK for a face code or passes those parameters to the
 * caller for device activation. The static flag isInitWxpayfaceSuccess and the cached lastFaceInit
 * are shared across calls; lastFaceInit is what the pay-result reports send back to the SDK. All
 * outcomes reach the caller only through WxFacePayCallBack, and most run inside SDK or HTTP
 * callbacks, not on the calling thread.
 */
package cn.valririo.www.wxfacepay;

import android.os.RemoteException;
import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.FaceInit;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.GsonUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtil3;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import api.PayConstants;
import config.UrlConfig;

import http.ApiCallback;
import http.ApiRequester;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import filelog.FileLogger;

import config.AppConfig;

import res.StringRes2;

import json.JsonParser;

import logging.Logger;

/**
 * Usage:
 *
 * 初始化：WxApiHelper.initWxpayface(callBack);
 * 调起支付：WxApiHelper.goWxFacePay(isFacePay, realReceive, onlinePayMethod, screenIndex, callback);
 * 销毁：WxApiHelper.releaseWxpayface();
 *
 */
public class WxApiHelper {

    /**
     * Prefix added to several log lines so this class's output can be filtered.
     */
    public static final String TAG = "jcs---->";

    public static boolean hasGoFacePayPage;
    //初始化是否成功
    public static boolean isInitWxpayfaceSuccess = false;
    /**
     * Last faceInit whose WxConfig was non-null; it is set only in the faceInit success path and
     * cleared at the start of each goWxFacePay. updateWxpayfacePayError and
     * updateWxpayfacePaySuccess read it to fill appid, mch_id, store_id and authinfo.
     */
    private static FaceInit lastFaceInit;

    //app唯一标识
    public static final String PARAMS_APPID = "appid";
    //子商户app唯一标识
    public static final String PARAMS_SUB_APPID = "sub_appid";
    //商户号id
    public static final String PARAMS_MCH_ID = "mch_id";
    //子商户号id
    public static final String PARAMS_SUB_MCH_ID = "sub_mch_id";
    //字符串类型的终端设备号(门店号或收银设备ID)，根据商户的实际情况传
    private static final String PARAMS_STORE_ID = "store_id";
    //当前时间戳，秒为单位；10位数字
    public static final String PARAMS_NOW = "now";
    //接口版本号
    public static final String PARAMS_WERSION = "version";
    //签名类型：MD5
    public static final String PARAMS_SIGN_TYPE = "sign_type";
    //随机字符串，不长于32
    public static final String PARAMS_NONCE_STR = "nonce_str";
    //签名
    public static final String PARAMS_SIGN = "sign";

    //非必须填充字段
    //人脸认证类型，刷脸支付为FACEPAY
    private static final String PARAMS_FACE_AUTHTYPE = "face_authtype";
    //用户授权信息
    private static final String PARAMS_AUTHINFO = "authinfo";
    //是否询问用户开启人脸付权限
    private static final String PARAMS_ASK_FACE_PERMIT = "ask_face_permit";
    //码类型，1为人脸码
    private static final String PARAMS_FACE_CODE_TYPE = "face_code_type";
    //显示状态码的屏幕序号，见mainScreen、viceScreen
    private static final String PARAMS_SCREEN_INDEX = "screen_index";
    //是否不上报付款结果
    private static final String PARAMS_IGNORE_UPDATE_PAY_RESULT = "ignore_update_pay_result";

    //统一下单 共用参数
    //商户订单号
    private static final String PARAMS_OUT_TRADE_NO = "out_trade_no";
    //总金额，单位分，不能带小数点
    private static final String PARAMS_TOTAL_FEE = "total_fee";

    //响应返回 查询结果参数
    public static final String RESULT_CODE = "code";

    //主屏
    public static final String mainScreen = "0";
    //副屏
    public static final String viceScreen = "1";

    /**
     * 获取刷脸rawdata，向服务器请求faceInit后发起刷脸支付或激活设备
     * @param callBack 回调
     */

    public static void goWxFacePay(boolean isFacePay, BigDecimal realReceive, SdkCustomerPayMethod onlinePayMethod, String screenIndex, WxFacePayCallBack callBack) {
        // Init is asynchronous and the flow does not wait for it. If it is already done, the call
        // returns at once. If it fails, callBack.payFail may fire in addition to any later result
        // from this flow.
        initWxpayface(callBack);
        // Cleared so that a failure reported before a new faceInit arrives sends no config from an
        // earlier payment.
        lastFaceInit = null;

        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map map) {
                for (Object o : map.keySet()) {
                    Logger.info("jcs---> getWxpayfaceRawdata  info: " + o + "-" + map.get(o));
                }
                String resultCode = (String) map.get("return_code");
                String msg = (String) map.get("return_msg");
                // Only an exact "SUCCESS" continues. A null or other return_code goes to payFail
                // with the code and message.
                if (resultCode != null && resultCode.equals("SUCCESS")) {
                    String rawdata = map.get("rawdata").toString();
                    Logger.info("jcs--->rawdata= " + rawdata);
                    Logger.info("jcs--->rawdata trim = " + rawdata.trim());
                    // Surrounding whitespace in the SDK rawdata is removed before it is sent as
                    // metaInfo.
                    String rawData = rawdata.trim();
                    String url = PayConstants.getUrl(PayConstants.baseUrl, "/payment/faceInit");
                    // Copies the shared common params so the added metaInfo and paymethodCode
                    // never change PayConstants.commonParams.
                    Map params = new HashMap<>(PayConstants.commonParams);
                    params.put("metaInfo", rawData);
                    params.put("paymethodCode", onlinePayMethod.getCode());
                    FileLogger.getInstance().log("发起微信刷脸初始化请求/payment/faceInit：", GsonUtils.getGson().toJson(params));
                    ApiRequester.post(url, null,
                            ManagerApp.getInstance(), params, null, null, UrlConfig.getRetryPolicy(), new ApiCallback() {

                                @Override
                                public void error(ApiRespondData apiRespondData) {
                                    String allErrorMsg = apiRespondData.getVolleyErrorMessage();
                                    FileLogger.getInstance().log("/payment/faceInit 请求失败：getAllErrorMessage=",apiRespondData.getAllErrorMessage(), " ,getVolleyErrorMessage =",allErrorMsg);
                                    // Falls back to the localized face_init_error text when the
                                    // transport error has no message, so payFail never gets an
                                    // empty string here.
                                    if (StringUtil3.isNullOrEmpty(allErrorMsg)) {
                                        allErrorMsg = ManagerApp.getInstance().getString(StringRes2.face_init_error);
                                    }
                                    callBack.payFail(allErrorMsg);
                                }

                                @Override
                                public void success(ApiRespondData apiRespondData) {
                                    if (apiRespondData.isSuccess()) {
                                        FileLogger.getInstance().log("微信刷脸初始化成功：response = ",apiRespondData.getRaw());
                                        // The FaceInit is read from the "result" field of the raw
                                        // response. A missing object or a missing WxConfig ends
                                        // the flow, because every later parameter depends on it.
                                        FaceInit faceInit = JsonParser.getObject(apiRespondData.getRaw(), "result",FaceInit.class);
                                        if (faceInit == null || faceInit.getWxConfig()==null) {
                                            callBack.payFail("支付失败，faceInit = " + faceInit + "  wxConfig = " + (faceInit == null ? null : faceInit.getWxConfig()));
                                            return;

                                        }
                                        Logger.info(TAG + "faceInit = " + faceInit.toString());
                                        // Cached only after the null checks, so the pay-result
                                        // reports can call getWxConfig() on it without a null
                                        // result.
                                        lastFaceInit = faceInit;
                                        HashMap params = new HashMap<>();
                                        FaceInit.WxConfig wxConfig = faceInit.getWxConfig();
                                        // Fills appid/mch_id (or the sub-merchant set), timestamp,
                                        // version, sign type and nonce. The keys below are added
                                        // to the same map.
                                        WxFacePayConstence.setCommonParams(params, faceInit);
                                        String storeId = "" + AppConfig.store.getId();
                                        // Uses the store id from WxConfig when it is non-empty,
                                        // otherwise the local store id as a string.
                                        params.put(PARAMS_STORE_ID, StringUtil3.isNotNullOrEmpty(wxConfig.getStoreId()) ? wxConfig.getStoreId() : storeId);
                                        params.put(PARAMS_FACE_AUTHTYPE, "FACEPAY");
                                        // A new order number is generated on every attempt and
                                        // kept in the shared AppConfig.payData, overwriting the
                                        // previous one.
                                        AppConfig.payData.outTradeNo = DecimalFormatUtil.getUniqueId();
                                        params.put(PARAMS_OUT_TRADE_NO, "" + AppConfig.payData.outTradeNo);
                                        // Converts the amount with DecimalFormatUtil.YUAN_TO_FEN,
                                        // then rounds half-even to a whole number.
                                        // For example, a product of 1234.5 becomes 1234 and 1235.5
                                        // becomes 1236, then it is sent as an int string.
                                        params.put(PARAMS_TOTAL_FEE, "" + (realReceive.multiply(DecimalFormatUtil.YUAN_TO_FEN).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue()));
                                        params.put(PARAMS_AUTHINFO, faceInit.getZimInitClientData());
                                        params.put(PARAMS_ASK_FACE_PERMIT, "0");
                                        params.put(PARAMS_FACE_CODE_TYPE, "1");
                                        params.put(PARAMS_SCREEN_INDEX, screenIndex);
                                        // The same parameters serve both paths. Activation just
                                        // hands them to the callback instead of requesting a face
                                        // code.
                                        if (isFacePay) {
                                            getWxpayfaceCode(params, callBack);
                                        } else {//激活刷脸
                                            callBack.goActivateDevice(params);
                                        }
                                    } else {
                                        // A response that arrived but is not a success uses
                                        // getAllErrorMessage, unlike the transport-error branch
                                        // above, which uses getVolleyErrorMessage.
                                        String allErrorMsg = apiRespondData.getAllErrorMessage();
                                        FileLogger.getInstance().log("/payment/faceInit 请求失败：getAllErrorMessage=",apiRespondData.getAllErrorMessage(), " ,getVolleyErrorMessage =",allErrorMsg);
                                        if (StringUtil3.isNullOrEmpty(allErrorMsg)) {
                                            allErrorMsg = ManagerApp.getInstance().getString(StringRes2.face_init_error);
                                        }
                                        callBack.payFail(allErrorMsg);
                                    }
                                }
                            }
                    );
                } else {
                    Logger.info(TAG + "callBack.errorToast");
                    callBack.payFail("code = " + resultCode + " msg =" + msg);
                }
            }
        });
    }

    /**
     * 初始化刷脸
     * @param callBack 回调，可为空
     */
    public static void initWxpayface(final WxFacePayCallBack callBack) {
        // Init runs at most once until releaseWxpayface clears the flag.
        if (isInitWxpayfaceSuccess) {
            return;
        }
        List<SdkCustomerPayMethod> customerPayMethods = AppConfig.getCustomerPayMethods();
        boolean supportWxFacePay = false;
        //判断是否开通刷脸线上付
        if (!ListUtil.isNotEmpty(customerPayMethods)) {
            return;
        }
        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            if (payMethod.isWxFacePay()) {
                supportWxFacePay = true;
                break;
            }
        }
        // Init goes ahead if any pay method supports face pay, or if a caller passed a callback.
        // Only a background call with no face-pay method skips it.
        if (!supportWxFacePay && callBack == null) {//未开通刷脸支付且无回调
            return;
        }
        try {
            HashMap params = new HashMap<>();
            // The SDK is started with an empty parameter map. Success is known only later, when
            // the callback sets the flag.
            WxPayFace.getInstance().initWxpayface(ManagerApp.getInstance(), params,new IWxPayfaceCallback() {
                @Override
                public void response(Map info) throws RemoteException {
                    if (info == null) {
                        if (callBack != null) {
                            callBack.payFail("初始化失败");
                        }
                        Logger.info("jcs----->调用返回为空");
                        return;
                    }
                    String resultCode = (String) info.get("return_code");
                    String msg = (String) info.get("return_msg");
                    Logger.info("jcs----->response info :: " + resultCode + " | " + msg);
                    if (resultCode != null && resultCode.equals("SUCCESS")) {
                        // 接口调用成功
                        Logger.info("jcs----->调用返回成功");
                        isInitWxpayfaceSuccess = true;
                    } else {
                        // 接口调用失败
                        if (callBack != null) {
                            callBack.payFail("初始化失败");
                        }
                        Logger.info("jcs----->调用返回非成功信息:" + msg);
                    }
                }
            });
        } catch (Exception e) {
            if (callBack != null) {
                callBack.payFail("请先安装微信刷脸支付插件apk");
            }
        }
    }

    /**
     * 销毁微信刷脸SDK
     */
    public static void releaseWxpayface() {
        // The flag is cleared before release, so the next init call starts the SDK again.
        if (isInitWxpayfaceSuccess) {
            isInitWxpayfaceSuccess = false;
            WxPayFace.getInstance().releaseWxpayface(ManagerApp.getInstance());
        }
    }

    /**
     * Asks the SDK for a face code using the parameters built in goWxFacePay. Every non-success
     * outcome goes through showFail, so an ERROR result is reported to the SDK before the caller
     * hears of it.
     */
    private static void getWxpayfaceCode(HashMap params, final WxFacePayCallBack callBack) {
        showParamsLogs(params, "getWxpayfaceCode：");

        WxPayFace.getInstance().getWxpayfaceCode(params, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                String resultCode = info.get("return_code").toString();
                String msg = (String) info.get("return_msg");
                Logger.debug(TAG, "response | getWxpayfaceCode " + info);
                for (Object o : info.keySet()) {
                    FileLogger.getInstance().log("微信刷脸获取 info: " + o + " = " + info.get(o));
                }
                // The face code is handed on with a null second argument. The openid and err_code
                // read here are used only in the failure message.
                if (TextUtils.equals(resultCode, "SUCCESS")) {
                    Integer errCode = (Integer) info.get("err_code");
                    String faceCode = info.get("face_code") == null ? null : info.get("face_code").toString();
                    String openId = info.get("openid") == null ? null : info.get("openid").toString();
                    if (faceCode != null) {
                        FileLogger.getInstance().log("微信刷脸获取到 faceCode: " + faceCode);
                        callBack.brushFaceSuccess(faceCode, null);
                    } else {
                        showFail(callBack, "err_code = " + errCode + " faceCode == null msg = " + msg);
                    }
                } else if (TextUtils.equals(resultCode, "FAIL")) {
                    showFail(callBack, msg);
                } else {
                    // User cancel and a switch to scan payment arrive as special messages: an
                    // empty string and the literal "code". Callers can tell these apart from real
                    // error text.
                    if (TextUtils.equals(resultCode, "USER_CANCEL")) {
                        //用户取消支付
                        showFail(callBack, "");
                    } else if (TextUtils.equals(resultCode, "SCAN_PAYMENT")) {
                        //用户选择扫码支付
                        showFail(callBack, "code");
                    } else {
                        String errorMsg = "错误码：" + resultCode + " return_msg:" + msg;
                        showFail(callBack, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Reports ERROR with lastFaceInit first, then calls payFail, so the SDK learns of the failure
     * whatever the callback does.
     */
    private static void showFail(WxFacePayCallBack callBack, String msg) {
        updateWxpayfacePayError();
        callBack.payFail(msg);
    }

    /**
     * Every key and value must be a String, because each is cast. Output has a trailing comma,
     * e.g. {a:1,b:2,}.
     */
    public static void showParamsLogs(HashMap params, String prefix) {
        String logMsg = "{";
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            logMsg += key + ":" + val + ",";
        }
        logMsg += "}";
        FileLogger.getInstance().log(prefix + logMsg);
    }

    /**
     * 上报付款结果
     * @param faceInit faceInit返回的配置，包含WxConfig以及zimInitClientData，可为空
     * @param payResult 付款结果
     */
    public static void updateWxpayfacePayResult(FaceInit faceInit, String payResult) {
        // With a null faceInit only payresult is sent. Otherwise appid, mch_id, store_id
        // (WxConfig's if non-empty, else the local store id) and authinfo are added. A non-null
        // faceInit must have a non-null WxConfig.
        HashMap params = new HashMap<>();
        if (faceInit != null) {
            params.put(PARAMS_APPID, faceInit.getWxConfig().getAppId());
            params.put(PARAMS_MCH_ID, faceInit.getWxConfig().getMchId());
            String storeId = "" + AppConfig.store.getId();
            params.put(PARAMS_STORE_ID, StringUtil3.isNotNullOrEmpty(faceInit.getWxConfig().getStoreId())
                    ? faceInit.getWxConfig().getStoreId() : storeId);
            params.put(PARAMS_AUTHINFO, faceInit.getZimInitClientData());
        }
        params.put("payresult", payResult);
        // The SDK response is only logged. Callers get no result from this report.
        WxPayFace.getInstance().updateWxpayfacePayResult(params, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                Logger.info("FacePayRespondXM....updateWxpayfacePayResult== " + info);
                for (Object o : info.keySet()) {
                    Logger.info("info: " + o + "-" + info.get(o));
                }
            }
        });
    }

    /**
     * 告诉微信支付结果为失败
     */
    public static void updateWxpayfacePayError() {
        updateWxpayfacePayResult(lastFaceInit, "ERROR");
    }

    /**
     * 告诉微信支付结果为成功
     */
    public static void updateWxpayfacePaySuccess() {
        updateWxpayfacePayResult(lastFaceInit, "SUCCESS");
    }
}
