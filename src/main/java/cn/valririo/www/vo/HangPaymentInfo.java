package cn.valririo.www.vo;

import java.math.BigDecimal;

/** Payment of a hang order made elsewhere (e.g. self ordering): amount and the order's uid. */
public class HangPaymentInfo {
    private BigDecimal payAmount;
    private long hangOrderUid;

    public HangPaymentInfo(BigDecimal payAmount, long hangOrderUid) {
        this.payAmount = payAmount;
        this.hangOrderUid = hangOrderUid;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }
}
