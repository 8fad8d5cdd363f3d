package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DigestUtilsTest {

    @Test
    public void signIsHexHmacSha256() {
        // RFC 4231 test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                DigestUtils.sign("what do ya want for nothing?", "Jefe"));
        // An empty secret signs like HMAC with an empty key.
        assertEquals("b613679a0814d9ec772f95d778c35fc5ff1697c493715653c6c712144292c5ad",
                DigestUtils.sign("", ""));
    }
}
