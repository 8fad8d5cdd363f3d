/*
 * Holds the envelope of each host notification, parsed from the message's notify member. The
 * connection stores carried rows only when code is 0 and chooses what to store and whom to tell by
 * comparing notifyType with the NotifyType constants.
 */
package cn.valririo.www.hostclient.communication.entity;

import cn.valririo.www.hostclient.communication.common.ActionItem;
import java.util.List;

/**
 * A notification from the POS host; code 0 is normal, 300 carries a message only.
 */
public class NotifyInformation {
    /**
     * A missing code reads as 0, the normal case.
     */
    private int code;
    private String msg;
    /**
     * An unknown type stores nothing; it is still posted and, with code 0, still triggers a
     * kitchen sync.
     */
    private int notifyType;
    /**
     * Read only for sync notifications; its actionData holds the change set.
     */
    private ActionItem actionItem;
    private List<NewNotifyResponse.ClientActionDetailItem> newNotifyActionDetailItems;
    private CallbackData callbackData;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public ActionItem getActionItem() {
        return actionItem;
    }

    public void setActionItem(ActionItem actionItem) {
        this.actionItem = actionItem;
    }

    public List<NewNotifyResponse.ClientActionDetailItem> getNewNotifyActionDetailItems() {
        return newNotifyActionDetailItems;
    }

    public void setNewNotifyActionDetailItems(List<NewNotifyResponse.ClientActionDetailItem> newNotifyActionDetailItems) {
        this.newNotifyActionDetailItems = newNotifyActionDetailItems;
    }

    public CallbackData getCallbackData() {
        return callbackData;
    }

    public void setCallbackData(CallbackData callbackData) {
        this.callbackData = callbackData;
    }

    public static class CallbackData {
        /**
         * Kept as an unparsed JSON string here.
         */
        private String forwardBodyJson;

        public String getForwardBodyJson() {
            return forwardBodyJson;
        }

        public void setForwardBodyJson(String forwardBodyJson) {
            this.forwardBodyJson = forwardBodyJson;
        }
    }
}
