package voice;

import java.math.BigDecimal;

/**
 * What SoundPlayer is to announce: a kind of prompt and, for money prompts, the amount in yuan.
 */
public class SoundRequest {
    public enum Kind {
        /** 成功收款 + amount. */
        PAY_SUCCESS,
        /** 合计 + amount. */
        TOTAL,
        /** 到账 + amount. */
        ARRIVED,
        OPEN_DOOR,
        SCAN_TO_OPEN_DOOR
    }

    private final Kind kind;
    private final BigDecimal amount;

    public SoundRequest(Kind kind, BigDecimal amount) {
        this.kind = kind;
        this.amount = amount;
    }

    public Kind getKind() {
        return kind;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
