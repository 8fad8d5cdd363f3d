/*
 * Runs one face-payment attempt through the JD face-pay SDK, either as a JD face payment or as a
 * WeChat face payment routed through that SDK. pay is the entry point: it releases the SDK when
 * the pay method code changes and initializes it if needed. fetchRawData then gets WeChat raw data
 * when the method needs it and hands off to requestFaceInit. requestFaceInit asks the backend
 * /payment/faceInit for merchant configuration, checks the required fields, builds the SDK
 * parameter map and asks the SDK for a face pay code. Every step is asynchronous and chained
 * through callbacks, so each failure the code checks for ends in callBack.payFail and the chain
 * stops there.
 */
package pay.jdface;

import android.os.RemoteException;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.FaceInit;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.GsonUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtil3;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.wxfacepay.FaceInitCallBack;
import cn.valririo.www.wxfacepay.WxFacePayCallBack;

import com.jdpay.facepay.bridge.FacePay;
import com.jdpay.facepay.bridge.IFacePayCallback;

import api.PayConstants;
import config.UrlConfig;

import http.ApiRequester;
import http.ApiCallback;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

import config.AppConfig;

import json.JsonParser;

import debug.DebugLog;

/**
 * Keeps its state in static fields shared by every caller: the init flag and the pay method code
 * used for the last init. Each attempt reports back through WxFacePayCallBack by brushFaceSuccess or
 * payFail.
 */
public class JdFacePayHelper {
    /**
     * Within this class it becomes true only in the initFacePay2 success callback and false only
     * in releaseFacePay2; pay reads it to decide whether to initialize first.
     */
    public static boolean faceInitialized;

    //请求faceInit并支付
    public static void requestFaceInit(String rawData, final BigDecimal payAmount, final SdkCustomerPayMethod payMethod, final String screenIndex, final WxFacePayCallBack callBack) {

        // rawData is the WeChat raw data passed on by fetchRawData, or null on the JD path.
        // screenIndex is forwarded unchanged into the SDK map built in the success handler.
        String requestUrl = PayConstants.buildUrl(PayConstants.hostUrl, "/payment/faceInit");
        // Copying the shared common parameters keeps the metaInfo and paymethodCode puts below out
        // of PayConstants.commonParams, so one request's values do not carry into the next.
        Map faceInitParams = new HashMap(PayConstants.commonParams);

        //当支付方式是微信刷脸的时候，需要传这个参数
        if (StringUtil3.isNotEmpty(rawData)) {
            // Null or empty rawData, which is what the JD path passes, leaves metaInfo out of the
            // request entirely.
            faceInitParams.put("metaInfo", rawData);
        }

        faceInitParams.put("paymethodCode", payMethod.getCode());

        Logger.getInstance().log("京东刷脸 初始化请求/payment/faceInit：", GsonUtils.getGson().toJson(faceInitParams));

        ApiRequester.request(requestUrl, null, ManagerApp.getInstance(),
                faceInitParams, null, null, UrlConfig.getRequestConfig(), new ApiCallback() {
                    @Override
                    public void error(ApiRespondData response) {
                        // error() covers requests that failed at the transport level. The Volley
                        // message is shown if present, otherwise the localized face_init_error
                        // text.
                        String errorMessage = response.getVolleyErrorMessage();
                        Logger.getInstance().log("/payment/faceInit 请求失败：getAllErrorMessage=", response.getAllErrorMessage(), " ,getVolleyErrorMessage =", errorMessage);
                        String showMessage = errorMessage;
                        if (StringUtil3.isEmpty(errorMessage)) {
                            showMessage = ManagerApp.getInstance().getString(R.string.face_init_error);
                        }

                        callBack.payFail(showMessage);
                    }

                    @Override
                    public void success(ApiRespondData response) {
                        // success() can still carry a business failure. That case goes to the else
                        // branch at the end, which uses getAllErrorMessage with the same fallback
                        // text.
                        if (response.isSuccess()) {
                            Logger.getInstance().log("京东刷脸 初始化/payment/faceInit 返回：", response.getRaw());

                            // FaceInit is read from the "result" field of the raw JSON. If that
                            // field or its jdConfig is missing, the attempt ends before any SDK
                            // call.
                            FaceInit faceInit = JsonParser.parseField(response.getRaw(), "result", FaceInit.class);
                            if (faceInit == null || faceInit.getJdConfig() == null) {
                                callBack.payFail("/payment/faceInit接口错误:" + faceInit + "  JdConfig = " + (faceInit == null ? null : faceInit.getJdConfig()));
                                return;
                            }

                            FaceInit.JdConfig jdConfig = faceInit.getJdConfig();

                            // merchantNo, authInfo and jdAppId are required for both pay types.
                            // The first empty one is reported, and the ones after it are not
                            // checked.
                            if (StringUtil3.isEmpty(jdConfig.getMerchantNo())) {
                                callBack.payFail("/payment/faceInit接口错误：jdConfig.getMerchantNo()不能为空");
                                return;
                            }
                            if (StringUtil3.isEmpty(jdConfig.getAuthInfo())) {
                                callBack.payFail("/payment/faceInit接口错误：jdConfig.getAuthInfo()不能为空");
                                return;
                            }
                            if (StringUtil3.isEmpty(jdConfig.getJdAppId())) {
                                callBack.payFail("/payment/faceInit接口错误：jdConfig.getJdAppId()不能为空");
                                return;
                            }

                            DebugLog.info("dev---->faceInit = " + faceInit.toString());

                            Map<String, String> faceInfo = new HashMap<String, String>();

                            // Only the WeChat path needs wxAppId and wxMchId. subAppId and
                            // subMchId are optional and are added only when non-empty.
                            if (isWxPay(payMethod)) {
                                if (StringUtil3.isEmpty(jdConfig.getWxAppId())) {
                                    callBack.payFail("/payment/faceInit接口错误：jdConfig.getWxAppId()不能为空");
                                    return;
                                }

                                if (StringUtil3.isEmpty(jdConfig.getWxMchId())) {
                                    callBack.payFail("/payment/faceInit接口错误：jdConfig.getWxMchId()不能为空");
                                    return;
                                }

                                faceInfo.put("wxAppId", jdConfig.getWxAppId());
                                faceInfo.put("wxMchId", jdConfig.getWxMchId());

                                if (StringUtil3.isNotEmpty(jdConfig.getSubAppId())) {
                                    faceInfo.put("subAppId", jdConfig.getSubAppId());
                                }

                                if (StringUtil3.isNotEmpty(jdConfig.getSubMchId())) {
                                    faceInfo.put("subMchId", jdConfig.getSubMchId());
                                }
                            }

                            /**
                             * 服务商号
                             */
                            faceInfo.put("merchantNo", jdConfig.getMerchantNo());

                            // AppConfig.store must already be set here, because its id is read
                            // even when the backend supplies a non-empty outShopId that replaces
                            // it.
                            String outShopId = "" + AppConfig.store.getId();
                            if (StringUtil3.isNotEmpty(jdConfig.getOutShopId())) {
                                outShopId = jdConfig.getOutShopId();
                            }
                            /**
                             * 门店标识，未配置时使用本店id
                             */
                            faceInfo.put("outShopId", outShopId);
                            /**
                             * 服务商身份校验信息
                             */
                            faceInfo.put("authInfo", jdConfig.getAuthInfo());

                            /**
                             * 刷脸机器位号
                             */
                            faceInfo.put("screenIndex", screenIndex);

                            faceInfo.put("jdAppId", jdConfig.getJdAppId());
                            // merchantType is a fixed value, sent on every request whatever the
                            // pay method.
                            faceInfo.put("merchantType", "DLB_TYPE");

                            /**
                             * 允许使用白条支付
                             */
                            if (StringUtil3.isNotEmpty(jdConfig.getBaitiaoPay())) {
                                faceInfo.put("baitiaoPay", jdConfig.getBaitiaoPay());
                            }

                            /**
                             * 白条支付允许扫码支付
                             */
                            if (StringUtil3.isNotEmpty(jdConfig.getBaitiaoSupportScan())) {
                                faceInfo.put("baitiaoSupportScan", jdConfig.getBaitiaoSupportScan());
                            }

                            /**
                             * 白条营销信息
                             */
                            if (StringUtil3.isNotEmpty(jdConfig.getBaitiaoMarketingInfo())) {
                                faceInfo.put("baitiaoMarketingInfo", jdConfig.getBaitiaoMarketingInfo());
                            }

                            // A new order number is made on every attempt and stored in the shared
                            // AppConfig.payInfo before the SDK call. Code reading outTradeNo later
                            // therefore sees the latest attempt's number, even if that attempt
                            // then fails. The amount below is multiplied by YUAN_TO_FEN and
                            // rounded half-even to a whole number: a product of 1234.5 becomes
                            // 1234, and 1235.5 becomes 1236.
                            AppConfig.payInfo.outTradeNo = DecimalFormatUtil.createOrderNo();

                            /**
                             * 服务商订单号，每笔新生成
                             */
                            faceInfo.put("outTradeNo", "" + AppConfig.payInfo.outTradeNo);

                            /**
                             * 交易金额，取整
                             */
                            faceInfo.put("amount", "" + payAmount.multiply(DecimalFormatUtil.YUAN_TO_FEN).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue());

                            // 日志中不输出authInfo
                            Map<String, String> loggedInfo = new HashMap<String, String>(faceInfo);
                            // authInfo is removed from the logging copy, not from faceInfo, so the
                            // SDK still receives it while the log does not.
                            loggedInfo.remove("authInfo");
                            Logger.getInstance().log("京东刷脸 getFacePayCode发起请求：", GsonUtils.getGson().toJson(loggedInfo));
                            // The SDK answers asynchronously with return_code, return_msg and
                            // face_code. Only a SUCCESS code with a non-null face_code counts as
                            // success, and the face code goes to brushFaceSuccess with a null
                            // second argument.
                            FacePay.getInstance().getFacePayCode(faceInfo, new IFacePayCallback() {
                                @Override
                                public void onResponse(Map map) {
                                    DebugLog.debug("dev---->", "商户APP收到结果");
                                    String resultCode = (String) map.get("return_code");
                                    String resultMessage = (String) map.get("return_msg");
                                    String payCode = (String) map.get("face_code");
                                    String openId = (String) map.get("openid");
                                    if ("SUCCESS".equals(resultCode)) {
                                        DebugLog.debug("dev---->", "获取人脸支付凭证成功");
                                        if (payCode != null) {
                                            callBack.brushFaceSuccess(payCode, null);

                                        } else {
                                            callBack.payFail("获取人脸支付凭证失败 payCode = null resultMessage = " + resultMessage);

                                        }

                                    } else {
                                        // Any code other than SUCCESS, including a missing one, is
                                        // logged and reported with both code and message.
                                        Logger.getInstance().log("京东刷脸 getFacePayCode返回结果：resultCode = ", resultCode, " resultMessage = ", resultMessage);

                                        callBack.payFail("获取人脸支付凭证失败，resultCode =" + resultCode + " resultMessage = " + resultMessage);
                                    }

                                }
                            });
                        } else {
                            String errorMessage = response.getAllErrorMessage();
                            Logger.getInstance().log("/payment/faceInit 请求失败：getAllErrorMessage=", response.getAllErrorMessage(), " ,getVolleyErrorMessage =", errorMessage);
                            String showMessage = errorMessage;
                            if (StringUtil3.isEmpty(errorMessage)) {
                                showMessage = ManagerApp.getInstance().getString(R.string.face_init_error);
                            }
                            callBack.payFail(showMessage);
                        }
                    }
                });
    }

    /**
     * WeChat face pay needs raw data from the SDK before the backend call, so that path waits for
     * getWxpayfaceRawdata and forwards the raw data. JD face pay goes straight to requestFaceInit
     * with null.
     */
    private static void fetchRawData(final BigDecimal payAmount, final SdkCustomerPayMethod payMethod, final String screenIndex, final WxFacePayCallBack callBack) {

        if (isWxPay(payMethod)) {
            //微信刷脸需先通过京东刷脸sdk获取rawData
            FacePay.getInstance().getWxpayfaceRawdata(new IFacePayCallback() {
                @Override
                public void onResponse(Map resultMap) throws RemoteException {
                    String result_code = (String) resultMap.get("return_code");
                    String result_message = (String) resultMap.get("return_msg");
                    String rawdata = (String) resultMap.get("rawdata");

                    // On failure the chain stops here: the backend is never called, and the SDK's
                    // return_msg is passed to payFail.
                    if ("SUCCESS".equals(result_code)) {
                        Logger.getInstance().log("京东刷脸 获取rawData成功：rawData = ", rawdata);
                        DebugLog.debug("dev---->", "获取rawData成功！");
                        requestFaceInit(rawdata, payAmount, payMethod, screenIndex, callBack);
                    } else {
                        callBack.payFail("京东刷脸 获取rawData失败：" + result_message);
                        Logger.getInstance().log("获取rawData失败：", GsonUtils.getGson().toJson(resultMap));
                        DebugLog.debug("dev---->", "获取rawData失败！");
                    }
                }
            });
        } else {
            requestFaceInit(null, payAmount, payMethod, screenIndex, callBack);
        }
    }

    /**
     * Starts at 0 and is set by initFacePay2 just before it calls the SDK. It therefore records
     * the method of the latest init attempt, whether or not that init succeeds.
     */
    public static int lastPayCode = 0;

    public static void pay(BigDecimal payAmount, SdkCustomerPayMethod payMethod, String screenIndex, WxFacePayCallBack callBack) {
        // The SDK is initialized with a faceType that depends on the method, so a change of method
        // code forces a release. For example, after an init with a JD code, a call with the WeChat
        // code releases, clears faceInitialized and re-initializes with WX. The release does
        // nothing if the SDK was never initialized.
        if (payMethod.getCode() != lastPayCode) {
            releaseFacePay2();
        }

        // When already initialized, payment starts directly. Otherwise fetchRawData runs only from
        // the init success callback, and an init error reaches payFail unchanged.
        if (faceInitialized) {
            //已初始化，直接发起支付流程
            fetchRawData(payAmount, payMethod, screenIndex, callBack);
        } else {
            //先初始化
            initFacePay2(payMethod, new FaceInitCallBack() {
                @Override
                public void success() {
                    //初始化完成，发起支付流程
                    fetchRawData(payAmount, payMethod, screenIndex, callBack);
                }

                @Override
                public void error(String message) {
                    callBack.payFail(message);
                }
            });
        }
    }

    /**
     * 初始化刷脸sdk，结果异步回调
     * @param payMethod 支付方式
     * @param callback 初始化结果回调
     */
    public static void initFacePay2(SdkCustomerPayMethod payMethod, FaceInitCallBack callback) {
        // Init is refused unless at least one configured customer pay method is a JD face method.
        // An empty list and a list without such a method give the same error. Every callback call
        // here is guarded, so callback may be null.
        List<SdkCustomerPayMethod> customerPayMethods = AppConfig.getCustomerPayMethods();
        boolean isJdFace = false;
        if (ListUtil.isNotEmpty(customerPayMethods)) {
            for (SdkCustomerPayMethod customerPayMethod : customerPayMethods) {
                if (customerPayMethod.isJdFacePay()) {
                    isJdFace = true;
                    break;
                }
            }
        } else {
            if (callback != null) {
                callback.error("该账号未配置京东刷脸");
            }
            return;
        }

        if (!isJdFace) {
            if (callback != null) {
                callback.error("该账号未配置京东刷脸");
            }
            return;
        }

        try {
            Map map = new HashMap();
            map.put("faceType", "JD"); // 京东刷脸：JD  微信刷脸: WX （非微信调用用JD即可）
            // WX replaces the JD default only for the code that isWxPay accepts, so faceType here
            // always agrees with the WeChat branch in fetchRawData and requestFaceInit.
            if (isWxPay(payMethod)) {
                map.put("faceType", "WX");
            }
            lastPayCode = payMethod.getCode();

            Logger.getInstance().log("京东刷脸 initFacePay发起请求：faceType = ", (String) map.get("faceType"));
            FacePay.getInstance().initFacePay(ManagerApp.getInstance(), map, new IFacePayCallback() {
                @Override
                public void onResponse(Map resultMap) throws RemoteException {

                    DebugLog.debug("dev---->", "商户APP收到初始化返回的消息");

                    String resultCode = (String) resultMap.get("return_code");
                    String resultMessage = (String) resultMap.get("return_msg");

                    //初始化结果判断
                    if (StringUtil3.isNotEmpty(resultCode) && "SUCCESS".equals(resultCode)) {
                        Logger.getInstance().log("FacePay.getInstance().initFacePay 成功：", GsonUtils.getGson().toJson(resultMap));
                        DebugLog.debug("dev---->", "初始化成功");

                        faceInitialized = true;
                        if (callback != null) {
                            callback.success();
                        }
                    } else {
                        DebugLog.debug("dev---->", "初始化失败");
                        Logger.getInstance().log("京东刷脸 initFacePay 失败：", GsonUtils.getGson().toJson(resultMap));
                        if (callback != null) {
                            callback.error("初始化失败" + resultMessage);
                        }
                    }

                }
            });

        } catch (Exception e) {
            // Any exception thrown while starting init is turned into callback.error, with a
            // message asking to install the JD face APK plus the exception text. faceInitialized
            // is left as it was.
            if (callback != null) {
                callback.error("请先安装京东刷脸apk" + e.toString());
            }
        }
    }

    /**
     * 释放人脸支付sdk
     */
    public static void releaseFacePay2() {
        // The flag is cleared before the SDK release call, and a second call without a new init
        // does nothing. keepCamera is set to "no" in the release options.
        if (faceInitialized) {
            faceInitialized = false;
            Map map = new HashMap();
            map.put("keepCamera", "no");
            FacePay.getInstance().releaseFacePay(ManagerApp.getInstance(), map);
        }
    }

    public static boolean isWxPay(SdkCustomerPayMethod payMethod) {
        // Null counts as not WeChat. Only the CODE_JD_WX_FACE_PAY code selects the WeChat path in
        // this class's callers.
        if (payMethod == null) {
            return false;
        }
        return payMethod.getCode() == SdkCustomerPayMethod.CODE_JD_WX_FACE_PAY;
    }
}
