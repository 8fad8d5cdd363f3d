package cn.valririo.www.util;

import java.nio.charset.Charset;

/**
 * Card data type 4: hex text read as GBK-encoded characters (names and numbers written on the card);
 * the 00 padding is dropped.
 */
public class CardTextDecoder {
    public static String decode(String hex) {
        if (hex == null) {
            return null;
        }
        return new String(StringUtil.hexToBytes(hex), Charset.forName("GBK")).replace("\u0000", "");
    }
}
