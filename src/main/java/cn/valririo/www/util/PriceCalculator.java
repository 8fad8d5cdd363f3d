/*
 * Formats a quantity with its unit text, and turns a scale reading in kilograms into the product's
 * unit, doubling only for 斤.
 */
package cn.valririo.www.util;

import java.math.BigDecimal;

/**
 * 数量与单位。
 */
public class PriceCalculator {
    private static final String UNIT_JIN = "斤";
    private static final BigDecimal JIN_PER_KG = new BigDecimal(2);

    /**
     * 数量加单位，如 (“斤”, 1.50) → "1.5斤"。
     */
    public static String formatQtyWithUnit(String unit, BigDecimal qty) {
        return DecimalFormatUtil.format(qty) + (unit == null ? "" : unit);
    }

    /**
     * 秤的公斤读数换成商品单位：单位为斤时 ×2，其他单位不变。
     */
    public static BigDecimal convertWeightByUnit(String unit, BigDecimal kg) {
        if (kg != null && UNIT_JIN.equals(unit)) {
            // For example 1.25 kg becomes 2.50, since BigDecimal multiply keeps the scale of 1.25.
            return kg.multiply(JIN_PER_KG);
        }
        return kg;
    }
}
