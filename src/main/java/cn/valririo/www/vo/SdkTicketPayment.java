/*
 * Serializable payment line whose identity is its pay method code; equals and hashCode ignore the
 * ticket, the name and the amount.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One payment of a ticket; equal when the pay method is the same.
 */
public class SdkTicketPayment implements Serializable {
    private long ticketUid;
    private int payMethodCode;
    private String payMethod;
    private BigDecimal amount;

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Field-by-field copy. The copy shares the String and BigDecimal references, which cannot
     * change because both types are immutable.
     */
    public SdkTicketPayment deepCopy() {
        SdkTicketPayment copy = new SdkTicketPayment();
        copy.ticketUid = ticketUid;
        copy.payMethodCode = payMethodCode;
        copy.payMethod = payMethod;
        copy.amount = amount;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // A payment with code 3 for 10.00 and one with code 3 for 5.00 are equal, so a HashSet
        // keeps only one of them.
        return o instanceof SdkTicketPayment && ((SdkTicketPayment) o).payMethodCode == payMethodCode;
    }

    @Override
    public int hashCode() {
        // Returning the code itself keeps hashCode consistent with equals.
        return payMethodCode;
    }
}
