package cn.valririo.www.mo.kdsV2Valririo;

import java.math.BigDecimal;

/**
 * A scanned completion code: an item uid, a mark number or an order uid, and the finished quantity.
 */
public class ProductCompleteScanCode {
    private long itemUid;
    private long markNo;
    private long uid;
    private BigDecimal quantity;

    public long getItemUid() {
        return itemUid;
    }

    public void setItemUid(long itemUid) {
        this.itemUid = itemUid;
    }

    public long getMarkNo() {
        return markNo;
    }

    public void setMarkNo(long markNo) {
        this.markNo = markNo;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
