/*
 * Holds one POS action carried in a notification: two type codes, its data as a JSON string and a
 * sync id. Of these, the connection reads only actionData, and only for sync notifications, where
 * storeSync parses it as a change set of orders and deletions.
 */
package cn.valririo.www.hostclient.communication.common;

/**
 * One POS action; actionData is the JSON of its data.
 */
public class ActionItem {
    private int actionType;
    private int fromActionType;
    private String actionData;
    private long syncId;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getFromActionType() {
        return fromActionType;
    }

    public void setFromActionType(int fromActionType) {
        this.fromActionType = fromActionType;
    }

    public String getActionData() {
        return actionData;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    public long getSyncId() {
        return syncId;
    }

    public void setSyncId(long syncId) {
        this.syncId = syncId;
    }
}
