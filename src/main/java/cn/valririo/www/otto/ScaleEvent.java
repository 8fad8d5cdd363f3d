/*
 * Immutable. weight is the very BigDecimal passed in, and it may be null because the constructor
 * does not check it.
 */
package cn.valririo.www.otto;

import java.math.BigDecimal;

/**
 * 电子秤读数。
 */
public class ScaleEvent {
    private final BigDecimal weight;

    public ScaleEvent(BigDecimal weight) {
        this.weight = weight;
    }

    public BigDecimal getWeight() {
        return weight;
    }
}
