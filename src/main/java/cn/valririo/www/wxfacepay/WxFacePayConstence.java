/*
 * Builds the parameter set shared by WxPayFace SDK calls from a FaceInit's WxConfig: merchant ids,
 * a timestamp in seconds, version "1", sign type MD5 and a random nonce. Callers pass in a map and
 * add their own call-specific keys afterwards.
 */
package cn.valririo.www.wxfacepay;

import cn.valririo.www.mo.FaceInit;
import cn.valririo.www.util.DecimalFormatUtil;
import cn.valririo.www.util.StringUtil3;

import java.util.HashMap;

/**
 * 微信刷脸SDK常量
 */

public class WxFacePayConstence {

    //app唯一标识
    public static final String PARAMS_APPID = "appid";
    //子商户app唯一标识
    public static final String PARAMS_SUB_APPID = "sub_appid";
    //商户号id
    public static final String PARAMS_MCH_ID = "mch_id";
    //子商户号id
    public static final String PARAMS_SUB_MCH_ID = "sub_mch_id";
    //当前时间戳，秒为单位；10位数字
    public static final String PARAMS_NOW = "now";
    //接口版本号
    public static final String PARAMS_WERSION = "version";
    //签名类型：MD5
    public static final String PARAMS_SIGN_TYPE = "sign_type";
    //随机字符串，不长于32
    public static final String PARAMS_NONCE_STR = "nonce_str";

    public static final String TEST_ACCOUNT = "testAI";

    /**
     * faceInit and its WxConfig must be non-null. Both are dereferenced without checks, and
     * callers check them first.
     */
    public static void setCommonParams(HashMap params, FaceInit faceInit) {
        FaceInit.WxConfig wxConfig = faceInit.getWxConfig();
        // The sub-merchant keys are sent only when both sub_appid and sub_mch_id are non-empty. If
        // either is missing, just appid and mch_id are sent.
        if (StringUtil3.isNotNullOrEmpty(wxConfig.getSubAppId()) && StringUtil3.isNotNullOrEmpty(wxConfig.getSubMchId())) {
            params.put(PARAMS_APPID, wxConfig.getAppId());
            params.put(WxFacePayConstence.PARAMS_SUB_APPID, wxConfig.getSubAppId());
            params.put(WxFacePayConstence.PARAMS_MCH_ID, wxConfig.getMchId());
            params.put(WxFacePayConstence.PARAMS_SUB_MCH_ID, wxConfig.getSubMchId());
        } else {
            params.put(WxFacePayConstence.PARAMS_APPID, wxConfig.getAppId());
            params.put(WxFacePayConstence.PARAMS_MCH_ID, wxConfig.getMchId());
        }
        // Milliseconds divided by 1000 give whole seconds, zero-padded to ten digits. For example,
        // 999999999999 ms gives "0999999999".
        params.put(WxFacePayConstence.PARAMS_NOW, String.format("%010d", System.currentTimeMillis() / 1000));
        params.put(WxFacePayConstence.PARAMS_WERSION, "1");
        params.put(WxFacePayConstence.PARAMS_SIGN_TYPE, "MD5");
        // A new 32-character nonce is made on each call, so reusing a map with this method
        // replaces the old value.
        params.put(WxFacePayConstence.PARAMS_NONCE_STR, DecimalFormatUtil.randomString(32));
    }
}
