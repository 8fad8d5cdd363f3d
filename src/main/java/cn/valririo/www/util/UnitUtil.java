/*
 * Unit text helpers: quantity formatting is passed on to PriceCalculator, and a null unit becomes
 * an empty string.
 */
package cn.valririo.www.util;

import java.math.BigDecimal;

/**
 * 数量单位文本。
 */
public class UnitUtil {
    public static String formatQtyWithUnit(String unit, BigDecimal qty) {
        return PriceCalculator.formatQtyWithUnit(unit, qty);
    }

    /**
     * 单位文本；没有单位时为 ""。
     */
    public static String formatUnit(String unit) {
        return unit == null ? "" : unit;
    }
}
