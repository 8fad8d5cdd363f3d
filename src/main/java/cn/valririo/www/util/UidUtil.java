/*
 * Hands out a long id straight from DecimalFormatUtil.generateUid.
 */
package cn.valririo.www.util;

/**
 * 唯一编号。
 */
public class UidUtil {
    public static long generateUid() {
        return DecimalFormatUtil.generateUid();
    }
}
