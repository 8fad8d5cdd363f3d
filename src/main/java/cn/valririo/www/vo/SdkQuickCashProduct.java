/*
 * Serializable quick-cash panel entry with plain accessors.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product on the quick-cash panel.
 */
public class SdkQuickCashProduct implements Serializable {
    /**
     * uid identifies the panel entry and productUid the product it sells. They are separate
     * values, and nothing here keeps them in step.
     */
    private long uid;
    private long productUid;
    private String name;
    /**
     * Price on the panel, null until set.
     */
    private BigDecimal sellPrice;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }
}
