/*
 * Types the detail of a new notification, read by Gson as part of NotifyInformation: per-table
 * entries with an action code and remark, each holding action entries that pair a ClientActionType
 * with the pending order items it touched. Of the classes here, only ClientActionItem defines
 * equality.
 */
package cn.valririo.www.hostclient.communication.entity;

import cn.valririo.www.hostclient.communication.common.ClientActionType;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import java.util.List;
import java.util.Objects;

/**
 * Detail of a new notification: per table, the action code and the items each action touched.
 */
public class NewNotifyResponse {
    public static class ClientActionDetailItem {
        private long tableUid;
        private String remark;
        private int actionCode;
        /**
         * Null when the JSON has no actionItems member.
         */
        private List<ClientActionItem> actionItems;

        public long getTableUid() {
            return tableUid;
        }

        public void setTableUid(long tableUid) {
            this.tableUid = tableUid;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getActionCode() {
            return actionCode;
        }

        public void setActionCode(int actionCode) {
            this.actionCode = actionCode;
        }

        public List<ClientActionItem> getActionItems() {
            return actionItems;
        }

        public void setActionItems(List<ClientActionItem> actionItems) {
            this.actionItems = actionItems;
        }
    }

    public static class ClientActionItem {
        private ClientActionType clientActionType;
        private List<PendingOrderItem> pendingOrderItems;

        public ClientActionType getClientActionType() {
            return clientActionType;
        }

        public void setClientActionType(ClientActionType clientActionType) {
            this.clientActionType = clientActionType;
        }

        public List<PendingOrderItem> getPendingOrderItems() {
            return pendingOrderItems;
        }

        public void setPendingOrderItems(List<PendingOrderItem> pendingOrderItems) {
            this.pendingOrderItems = pendingOrderItems;
        }

        @Override
        public boolean equals(Object o) {
            // Subclass instances also pass this check.
            if (!(o instanceof ClientActionItem)) {
                return false;
            }
            ClientActionItem other = (ClientActionItem) o;
            // Both lists are compared element by element in order; PendingOrderItem defines no
            // equals, so items match only as the same instances, or both lists are null.
            return clientActionType == other.clientActionType && Objects.equals(pendingOrderItems, other.pendingOrderItems);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields equals compares, so equal entries hash alike.
            return Objects.hash(clientActionType, pendingOrderItems);
        }
    }
}
