/*
 * Holds the sale state of one product, keyed by its uid.
 */
package cn.leapad.valririo.sync.entity;

/**
 * Sale state of a product; sellState 1 is sold out.
 */
public class SyncCate {
    private long productUid;
    /**
     * Boxed Integer, so it can be null when absent, unlike the primitive productUid.
     */
    private Integer sellState;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public Integer getSellState() {
        return sellState;
    }

    public void setSellState(Integer sellState) {
        this.sellState = sellState;
    }
}
