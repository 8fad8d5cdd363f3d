/*
 * Mutable ticket line that links a product, a quantity and a line total to its ticket.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

/**
 * One line of a ticket.
 */
public class SdkTicketItem {
    private long uid;
    /**
     * Holds the uid of the owning ticket rather than a reference to an SdkTicket object.
     */
    private long ticketUid;
    private SdkProduct sdkProduct;
    private BigDecimal quantity;
    /**
     * Stored as given and not computed from the quantity and the product's sell price, so it can
     * differ from their product.
     */
    private BigDecimal totalAmount;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }
}
