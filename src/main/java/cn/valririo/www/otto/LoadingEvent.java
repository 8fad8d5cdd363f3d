/*
 * Mutable holder filled through setters after the no-arg constructor. status and type are separate
 * ints, so a type 1 event still carries its own status. A new instance has status 0, which is
 * neither success nor failure, until it is set.
 */
package cn.valririo.www.otto;

/**
 * 加载框结果：按 tag 找到对应的加载框。status 1 成功，2 失败（显示 msg）；type 1 牌号重复。
 */
public class LoadingEvent {
    private String tag;
    private int status;
    private String msg;
    private int type;
    /**
     * Carried alongside the result unchanged; nothing in this class reads it.
     */
    private int callBackCode;

    public LoadingEvent() {
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCallBackCode() {
        return callBackCode;
    }

    public void setCallBackCode(int callBackCode) {
        this.callBackCode = callBackCode;
    }
}
