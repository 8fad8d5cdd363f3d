/*
 * Stands in for com.jdpay.facepay.bridge.FacePay, the jdpay face-pay SDK (camera, face check and the
 * payment servers; cannot be had here). A plain stand-in: it starts, hands out WeChat raw data and
 * checks the parameters of a face-code request, but the user never shows a face unless userFaceCode
 * is set, so a payment is cancelled (unpaid) by default. Only the members the app calls are here.
 */
package com.jdpay.facepay.bridge;

import android.content.Context;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FacePay {
    private static final FacePay INSTANCE = new FacePay();
    private static final String[] FACE_CODE_PARAMS = {"merchantNo", "outShopId", "authInfo", "jdAppId", "outTradeNo", "amount"};

    /** The face code of the face the user shows; null: the user cancels. */
    public static volatile String userFaceCode;

    private String faceType;

    public static FacePay getInstance() {
        return INSTANCE;
    }

    public void initFacePay(Context context, Map params, IFacePayCallback callback) {
        faceType = (String) params.get("faceType");
        answer(callback, reply("SUCCESS", "ok"));
    }

    public void getWxpayfaceRawdata(IFacePayCallback callback) {
        boolean wx = "WX".equals(faceType);
        Map<String, Object> info = reply(wx ? "SUCCESS" : "FAIL", wx ? "ok" : "not started for WX");
        if (wx) {
            info.put("rawdata", "JDWXRAW" + UUID.randomUUID().toString().replace("-", ""));
        }
        answer(callback, info);
    }

    public void getFacePayCode(Map params, IFacePayCallback callback) {
        for (String key : FACE_CODE_PARAMS) {
            if (params.get(key) == null || params.get(key).toString().isEmpty()) {
                answer(callback, reply("PARAM_ERROR", key + " missing"));
                return;
            }
        }
        String faceCode = userFaceCode;
        if (faceType == null || faceCode == null) {
            answer(callback, reply("USER_CANCEL", "user cancelled"));
            return;
        }
        Map<String, Object> info = reply("SUCCESS", "ok");
        info.put("face_code", faceCode);
        info.put("openid", "o" + Integer.toHexString((faceCode + params.get("merchantNo")).hashCode()));
        answer(callback, info);
    }

    public void releaseFacePay(Context context, Map params) {
        faceType = null;
    }

    private static Map<String, Object> reply(String code, String msg) {
        Map<String, Object> info = new HashMap<>();
        info.put("return_code", code);
        info.put("return_msg", msg);
        return info;
    }

    private static void answer(IFacePayCallback callback, Map<String, Object> info) {
        try {
            callback.onResponse(info);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
