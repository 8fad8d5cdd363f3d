/*
 * Mutable holder. errorMsg stays null on a new instance until setErrorMsg is called.
 */
package cn.valririo.www.otto;

/**
 * 要提示给用户的错误信息。
 */
public class ToastEvent {
    private String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
