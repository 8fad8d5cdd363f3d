package cn.valririo.www.util;

import java.util.Locale;

/**
 * Card data type 3: the card bytes as upper-case hex digits, as card printers show them.
 */
public class BytesCodec {
    public static String encode(byte[] data) {
        String hex = MifareUtil.bytesToHex(data);
        return hex == null ? null : hex.toUpperCase(Locale.ROOT);
    }
}
