package cn.valririo.www.mo.kds;

import java.math.BigDecimal;

/** A product of the store as the cloud lists it for the sell-out screen. */
public class KdsProduct {
    private long uid;
    private String productName;
    private BigDecimal stock;

    public long getUid() {
        return uid;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getStock() {
        return stock;
    }
}
