package cn.valririo.www.vo;

/**
 * A pay method opened for the account, by its code.
 */
public class SdkCustomerPayMethod {
    /** WeChat face pay through the WeChat face-pay SDK. */
    public static final int CODE_WX_FACE_PAY = -1195;
    /** Face pay through the jdpay face-pay SDK. */
    public static final int CODE_JD_FACE_PAY = -1196;
    /** WeChat face pay through the jdpay face-pay SDK. */
    public static final int CODE_JD_WX_FACE_PAY = -1197;

    private int code;
    private String name;

    public SdkCustomerPayMethod() {
    }

    public SdkCustomerPayMethod(int code) {
        this.code = code;
    }

    /** The name the cashier sees. */
    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public boolean isWxFacePay() {
        return code == CODE_WX_FACE_PAY;
    }

    public boolean isJdFacePay() {
        return code == CODE_JD_FACE_PAY || code == CODE_JD_WX_FACE_PAY;
    }
}
