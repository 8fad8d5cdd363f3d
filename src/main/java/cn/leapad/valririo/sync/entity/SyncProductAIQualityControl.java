/*
 * Holds one product's weight bounds, keyed by product uid, through getter and setter pairs.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Standard weight range of a product for the AI recognition.
 */
public class SyncProductAIQualityControl {
    private long productUid;
    /**
     * Both bounds are BigDecimal and may be null; nothing here checks that the minimum is at most
     * the maximum.
     */
    private BigDecimal weightMinValue;
    private BigDecimal weightMaxValue;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getWeightMinValue() {
        return weightMinValue;
    }

    public void setWeightMinValue(BigDecimal weightMinValue) {
        this.weightMinValue = weightMinValue;
    }

    public BigDecimal getWeightMaxValue() {
        return weightMaxValue;
    }

    public void setWeightMaxValue(BigDecimal weightMaxValue) {
        this.weightMaxValue = weightMaxValue;
    }
}
