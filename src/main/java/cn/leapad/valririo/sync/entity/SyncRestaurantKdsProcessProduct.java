/*
 * One link row between a process uid and a product uid; both are primitive longs, so an unset one
 * reads as 0.
 */
package cn.leapad.valririo.sync.entity;

/**
 * Binds a product to a kitchen process.
 */
public class SyncRestaurantKdsProcessProduct {
    private long processUid;
    private long productUid;

    public long getProcessUid() {
        return processUid;
    }

    public void setProcessUid(long processUid) {
        this.processUid = processUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
