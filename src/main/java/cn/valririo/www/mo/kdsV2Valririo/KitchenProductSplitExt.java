/*
 * Plain mutable holder with no logic, and a list of these rows is what
 * KitchenProductSplitExtCallback.onChanged receives. sourceUid and splitUid are two separate longs
 * that nothing here links or checks. qty stays text and is never parsed in this class. orderBatch
 * is a stored reference that is null until it is set.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import cn.valririo.www.hostclient.objects.OrderBatch;

/**
 * 菜品拆分行：源菜品 sourceUid 拆出的一份 splitUid，数量（十进制文本）、工序状态与变更时间。
 */
public class KitchenProductSplitExt {
    private long sourceUid;
    private long splitUid;
    private String qty;
    private int v2_state;
    private String dateTime;
    private OrderBatch orderBatch;

    public KitchenProductSplitExt() {
    }

    public long getSourceUid() {
        return sourceUid;
    }

    public void setSourceUid(long sourceUid) {
        this.sourceUid = sourceUid;
    }

    public long getSplitUid() {
        return splitUid;
    }

    public void setSplitUid(long splitUid) {
        this.splitUid = splitUid;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public int getV2_state() {
        return v2_state;
    }

    public void setV2_state(int v2_state) {
        this.v2_state = v2_state;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * A second spelling of the date-time getter that reads the same field, so the two getters
     * always agree.
     */
    public String getDatetime() {
        return getDateTime();
    }

    public OrderBatch getOrderBatch() {
        return orderBatch;
    }

    public void setOrderBatch(OrderBatch orderBatch) {
        this.orderBatch = orderBatch;
    }
}
