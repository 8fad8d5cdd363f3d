package cn.valririo.www.util;

import java.math.BigInteger;

/**
 * Card data type 7: the whole hex text as an unsigned number in decimal, e.g. "0100" → "256".
 */
public class DecimalFormatter {
    public static String format(String hex) {
        return new BigInteger(hex, 16).toString();
    }
}
