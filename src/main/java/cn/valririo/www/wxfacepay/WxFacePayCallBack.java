package cn.valririo.www.wxfacepay;

import java.util.HashMap;

/**
 * Outcome of a face payment: the face code to pay with, or the reason it failed ("" = the user
 * cancelled, "code" = the user chose to scan a code).
 */
public interface WxFacePayCallBack {
    void payFail(String msg);

    void brushFaceSuccess(String faceCode, Object extra);

    /** The SDK parameters for activating the face-pay device. */
    default void goActivateDevice(HashMap params) {
    }
}
