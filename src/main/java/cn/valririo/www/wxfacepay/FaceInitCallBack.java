package cn.valririo.www.wxfacepay;

/**
 * Outcome of starting a face-pay SDK.
 */
public interface FaceInitCallBack {
    void success();

    void error(String msg);
}
