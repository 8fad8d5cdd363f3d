/*
 * Mutable holder with no logic. handleResult is a plain int, so nothing here limits it to 0 or 1.
 * A new instance reads 0, not handled, until it is set. dateTime is stored as text and is not
 * parsed.
 */
package cn.valririo.www.mo.kdsV2Valririo;

/**
 * One received kitchen order and whether it was handled (1) or not (0).
 */
public class SdkKitchenLog {
    private long uid;
    private String dateTime;
    private String msg;
    private int handleResult;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getHandleResult() {
        return handleResult;
    }

    public void setHandleResult(int handleResult) {
        this.handleResult = handleResult;
    }
}
