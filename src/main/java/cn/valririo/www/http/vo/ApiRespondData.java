/*
 * Holds one cloud API answer as parsed from JSON, together with the extras added on the request
 * side. Callers check isSuccess and, on failure, read getAllErrorMessage. That method tries the
 * server's message list first, then its single message, then the transport error. Only status,
 * messages, message, result and errorCode belong to the serialized form. The transient fields are
 * kept out of it.
 */
package cn.valririo.www.http.vo;

import android.text.TextUtils;

import com.android.volley.VolleyError;

/**
 * One answer of the cloud API: {"status":"success"|"error","messages":[...],"result":...,"errorCode":0}.
 * The request layer adds the request tag, the raw text and, for a transport failure, the VolleyError.
 */
public class ApiRespondData<T> {
    private String status;
    private String[] messages;
    private String message;
    private T result;
    private int errorCode;
    /**
     * Transient keeps the request-side values out of the serialized form, so they never come from
     * the answer text.
     */
    private transient String tag;
    private transient String raw;
    private transient VolleyError volleyError;
    private transient String requestJsonStr;

    public boolean isSuccess() {
        // The literal comes first, so a missing status gives false rather than a
        // NullPointerException. "error" or any other value counts as failure.
        return "success".equals(status);
    }

    /** The server's messages joined, else the transport error's message; never null. */
    public String getAllErrorMessage() {
        // An empty array counts as absent, so the single message is tried next. For example,
        // ["a","b"] gives "a,b".
        if (messages != null && messages.length > 0) {
            return TextUtils.join(",", messages);
        }
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        // When there is no transport error either, this returns "", which keeps the never-null
        // rule.
        return getVolleyErrorMessage();
    }

    /** The transport error's message, or "" when there is none. */
    public String getVolleyErrorMessage() {
        if (volleyError == null) {
            return "";
        }
        String text = volleyError.getMessage();
        // A Volley error may carry its text only on the wrapped cause, so the cause is read next.
        // Only when both messages are null does the class's simple name stand in.
        if (text == null && volleyError.getCause() != null) {
            text = volleyError.getCause().getMessage();
        }
        return text == null ? volleyError.getClass().getSimpleName() : text;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public String getRequestJsonStr() {
        return requestJsonStr;
    }

    public void setRequestJsonStr(String requestJsonStr) {
        this.requestJsonStr = requestJsonStr;
    }
}
