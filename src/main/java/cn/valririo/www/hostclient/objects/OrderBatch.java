package cn.valririo.www.hostclient.objects;

/**
 * One ordering round of a pending order; rounds after the first are added dishes (加菜).
 */
public class OrderBatch {
    private long uid;
    private boolean isInitialOrder;
    private String createdDateTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isInitialOrder() {
        return isInitialOrder;
    }

    public void setInitialOrder(boolean isInitialOrder) {
        this.isInitialOrder = isInitialOrder;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }
}
