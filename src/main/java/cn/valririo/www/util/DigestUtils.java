/*
 * sign and digest both encode their text as UTF-8, hash it with a standard JCA algorithm and pass
 * the bytes to toHex. Each returns 64 lowercase hex characters, since both algorithms give 32
 * bytes. A missing algorithm is rethrown unchecked as IllegalStateException.
 */
package cn.valririo.www.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名与摘要（小写十六进制）。
 */
public class DigestUtils {
    private static final String HMAC_SHA256 = "HmacSHA256";

    /**
     * json 以 secret 为密钥的 HMAC-SHA256。
     */
    public static String sign(String json, String secret) {
        byte[] key = secret == null ? new byte[0] : secret.getBytes(StandardCharsets.UTF_8);
        if (key.length == 0) {
            // HMAC 把密钥用 0 补足一个块，空密钥与单个 0 字节的密钥结果相同；SecretKeySpec 不接受空数组。
            key = new byte[1];
        }
        try {
            Mac mac = Mac.getInstance(HMAC_SHA256);
            mac.init(new SecretKeySpec(key, HMAC_SHA256));
            // json must not be null. It is encoded as UTF-8, so the same text and secret give the
            // same signature on any platform.
            return toHex(mac.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * text 的 SHA-256。
     */
    public static String digest(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // text must not be null, or getBytes throws before any hashing.
            return toHex(messageDigest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask undoes sign extension: byte 0xA5 (-91) shifts to -6, and & 0xF leaves 0xA,
            // so the byte prints as "a5". forDigit yields lowercase letters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
