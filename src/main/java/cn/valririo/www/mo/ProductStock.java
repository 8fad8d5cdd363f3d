package cn.valririo.www.mo;

import java.math.BigDecimal;

/** Stock of one product as the cloud reports it. */
public class ProductStock {
    private long productUid;
    private BigDecimal stock;

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getStock() {
        return stock;
    }
}
