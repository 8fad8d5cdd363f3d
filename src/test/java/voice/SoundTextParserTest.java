package voice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;

/** Amounts read as the clip keys of SoundPlayer. */
public class SoundTextParserTest {

    private static String keys(SoundRequest.Kind kind, String amount) {
        return String.join(" ", SoundTextParser.parse(new SoundRequest(kind, new BigDecimal(amount))));
    }

    @Test
    public void amountsAreReadWithUnitsZerosAndDecimals() {
        assertEquals("$ 壹 佰 贰 拾 元", keys(SoundRequest.Kind.PAY_SUCCESS, "120"));
        assertEquals("@ 壹 仟 零 伍 点 伍 元", keys(SoundRequest.Kind.TOTAL, "1005.50"));
        assertEquals("# 贰 万 零 叁 元", keys(SoundRequest.Kind.ARRIVED, "20003"));
        assertEquals("$ 壹 亿 元", keys(SoundRequest.Kind.PAY_SUCCESS, "100000000"));
        assertEquals("$ 零 点 零 伍 元", keys(SoundRequest.Kind.PAY_SUCCESS, "0.05"));
        assertEquals(Arrays.asList("即将为您开门"), SoundTextParser.parse(new SoundRequest(SoundRequest.Kind.OPEN_DOOR, null)));
    }
}
