/*
 * Mutable ticket head with plain accessors and no checks on the flag values.
 */
package cn.valririo.www.vo;

/**
 * Head of a sale ticket; refund 1 marks a refund ticket, reversed 1 a reversed one.
 */
public class SdkTicket {
    private long uid;
    /**
     * Kept as text; no parsing or format check happens here.
     */
    private String datetime;
    /**
     * reversed and refund are primitive ints, so an unset flag reads 0, which is neither marked
     * state.
     */
    private int reversed;
    private int refund;
    /**
     * Cashier of the ticket; may be null until set.
     */
    private SdkCashier sdkCashier;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getReversed() {
        return reversed;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }
}
