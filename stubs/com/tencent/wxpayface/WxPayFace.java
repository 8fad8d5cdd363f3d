/*
 * Stands in for com.tencent.wxpayface.WxPayFace, the WeChat face-pay SDK (camera, face check and
 * WeChat's servers; cannot be had here). A plain stand-in: it starts, hands out raw data and checks
 * the parameters of a face-code request, but the user never shows a face unless userFaceCode is set,
 * so a payment is cancelled (unpaid) by default. Only the members the app calls are here.
 */
package com.tencent.wxpayface;

import android.content.Context;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WxPayFace {
    private static final WxPayFace INSTANCE = new WxPayFace();
    private static final String[] FACE_CODE_PARAMS = {"appid", "mch_id", "store_id", "out_trade_no", "total_fee", "authinfo"};

    /** The face code of the face the user shows; null: the user cancels. */
    public static volatile String userFaceCode;

    private boolean started;

    public static WxPayFace getInstance() {
        return INSTANCE;
    }

    public void initWxpayface(Context context, Map params, IWxPayfaceCallback callback) {
        started = true;
        answer(callback, reply("SUCCESS", "ok"));
    }

    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        Map<String, Object> info = reply(started ? "SUCCESS" : "FAIL", started ? "ok" : "not initialised");
        if (started) {
            info.put("rawdata", "WXRAW" + UUID.randomUUID().toString().replace("-", ""));
        }
        answer(callback, info);
    }

    public void getWxpayfaceCode(Map params, IWxPayfaceCallback callback) {
        for (String key : FACE_CODE_PARAMS) {
            if (params.get(key) == null || params.get(key).toString().isEmpty()) {
                answer(callback, reply("PARAM_ERROR", key + " missing"));
                return;
            }
        }
        String faceCode = userFaceCode;
        if (faceCode == null) {
            answer(callback, reply("USER_CANCEL", "user cancelled"));
            return;
        }
        Map<String, Object> info = reply("SUCCESS", "ok");
        info.put("face_code", faceCode);
        info.put("openid", "o" + Integer.toHexString((faceCode + params.get("appid")).hashCode()));
        answer(callback, info);
    }

    public void updateWxpayfacePayResult(Map params, IWxPayfaceCallback callback) {
        answer(callback, reply("SUCCESS", "ok"));
    }

    public void releaseWxpayface(Context context) {
        started = false;
    }

    private static Map<String, Object> reply(String code, String msg) {
        Map<String, Object> info = new HashMap<>();
        info.put("return_code", code);
        info.put("return_msg", msg);
        return info;
    }

    private static void answer(IWxPayfaceCallback callback, Map<String, Object> info) {
        try {
            callback.response(info);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
