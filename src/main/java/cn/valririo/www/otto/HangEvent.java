/*
 * Immutable value set once through the constructor. No constants or checks exist for type or
 * result, so each getter returns exactly what was passed in. That includes a null msg or a null
 * hangPaymentInfo.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.HangPaymentInfo;

/** Outcome of a hang request: type 0 hang, 2 add dishes, 8 self-order paid; result 112233 is success. */
public class HangEvent {
    private final int type;
    private final int result;
    private final String msg;
    private final HangPaymentInfo hangPaymentInfo;

    public HangEvent(int type, int result, String msg, HangPaymentInfo hangPaymentInfo) {
        this.type = type;
        this.result = result;
        this.msg = msg;
        this.hangPaymentInfo = hangPaymentInfo;
    }

    public int getType() {
        return type;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public HangPaymentInfo getHangPaymentInfo() {
        return hangPaymentInfo;
    }
}
