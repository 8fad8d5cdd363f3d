/*
 * String emptiness checks where null counts as empty, and conversion of hex text to bytes.
 */
package cn.valririo.www.util;

/**
 * 字符串判空与十六进制转换。
 */
public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isStringNotNull(String text) {
        return isNotEmpty(text);
    }

    /**
     * 十六进制文本转字节，如 "FFA0" → {0xFF, 0xA0}。
     */
    public static byte[] hexToBytes(String hex) {
        // Two characters make one byte; with odd length the last character is dropped, and a
        // non-hex pair makes parseInt throw NumberFormatException.
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
