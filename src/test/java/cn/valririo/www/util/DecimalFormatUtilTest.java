/*
 * Pins DecimalFormatUtil's behaviour. parse trims its input, turns null, blank or non-numeric text
 * into zero, and keeps the scale of valid numbers. The format methods strip trailing zeros or
 * round to a set scale.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

public class DecimalFormatUtilTest {

    @Test
    public void blankOrInvalidTextParsesToZeroAndTrailingZerosAreStripped() {
        assertEquals(BigDecimal.ZERO, DecimalFormatUtil.parse(null));
        assertEquals(BigDecimal.ZERO, DecimalFormatUtil.parse("  "));
        assertEquals(BigDecimal.ZERO, DecimalFormatUtil.parse("abc"));
        assertEquals(new BigDecimal("2.50"), DecimalFormatUtil.parse(" 2.50 "));

        assertEquals("2.5", DecimalFormatUtil.format(new BigDecimal("2.50")));
        assertEquals("100", DecimalFormatUtil.format(new BigDecimal("1E+2")));
        assertEquals("0", DecimalFormatUtil.format(new BigDecimal("0.000")));
        assertEquals("12.50", DecimalFormatUtil.formatAmount(new BigDecimal("12.5")));
        // formatScale rounds 1.23456 to three places as 1.235 and still strips trailing zeros, so
        // 2.000 prints as 2.
        assertEquals("1.235", DecimalFormatUtil.formatScale(new BigDecimal("1.23456"), "0", 3));
        assertEquals("2", DecimalFormatUtil.formatScale(new BigDecimal("2.000"), "0", 3));
    }
}
