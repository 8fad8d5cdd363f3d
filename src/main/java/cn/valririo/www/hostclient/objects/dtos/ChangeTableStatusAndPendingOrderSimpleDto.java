/*
 * Holds the change set of a sync action, parsed by storeSync from actionData. Each OrderExtend
 * upserts an order and replaces all of its items, and each uid in deletePendingOrderUIds removes
 * an order and its items, all in one transaction.
 */
package cn.valririo.www.hostclient.objects.dtos;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import java.util.List;

/**
 * Data of a sync action: the changed orders with their items and the uids of deleted pending orders.
 */
public class ChangeTableStatusAndPendingOrderSimpleDto {
    private List<OrderExtend> orderExtends;
    private List<Long> deletePendingOrderUIds;

    public List<OrderExtend> getOrderExtends() {
        return orderExtends;
    }

    public void setOrderExtends(List<OrderExtend> orderExtends) {
        this.orderExtends = orderExtends;
    }

    public List<Long> getDeletePendingOrderUIds() {
        return deletePendingOrderUIds;
    }

    public void setDeletePendingOrderUIds(List<Long> deletePendingOrderUIds) {
        this.deletePendingOrderUIds = deletePendingOrderUIds;
    }

    public static class OrderExtend {
        /**
         * A null order makes storeSync skip the whole entry.
         */
        private PendingOrder order;
        /**
         * Null is treated as empty, which clears the order's stored items.
         */
        private List<PendingOrderItem> orderItems;

        public PendingOrder getOrder() {
            return order;
        }

        public void setOrder(PendingOrder order) {
            this.order = order;
        }

        public List<PendingOrderItem> getOrderItems() {
            return orderItems;
        }

        public void setOrderItems(List<PendingOrderItem> orderItems) {
            this.orderItems = orderItems;
        }
    }
}
