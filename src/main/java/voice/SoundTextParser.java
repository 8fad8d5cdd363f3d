package voice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a SoundRequest into the clip keys of SoundPlayer: a prompt key, then the amount read in
 * Chinese numerals (壹 佰 贰 拾 点 伍 元), e.g. PAY_SUCCESS 120 gives "$ 壹 佰 贰 拾 元".
 */
public class SoundTextParser {
    private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] GROUPS = {"", "万", "亿"};

    public static List<String> parse(SoundRequest request) {
        List<String> keys = new ArrayList<>();
        if (request == null || request.getKind() == null) {
            return keys;
        }
        switch (request.getKind()) {
            case OPEN_DOOR:
                keys.add("即将为您开门");
                return keys;
            case SCAN_TO_OPEN_DOOR:
                keys.add("离店请扫门上二维码开门");
                return keys;
            case TOTAL:
                keys.add("@");
                break;
            case ARRIVED:
                keys.add("#");
                break;
            default:
                keys.add("$");
                break;
        }
        BigDecimal amount = request.getAmount() == null ? BigDecimal.ZERO
                : request.getAmount().abs().setScale(2, RoundingMode.HALF_UP);
        keys.addAll(integerKeys(amount.longValue()));
        String fraction = amount.remainder(BigDecimal.ONE).movePointRight(2).toBigInteger().toString();
        if (!"0".equals(fraction)) {
            keys.add("点");
            String digits = String.format("%02d", Integer.parseInt(fraction)).replaceAll("0+$", "");
            for (char c : digits.toCharArray()) {
                keys.add(DIGITS[c - '0']);
            }
        }
        keys.add("元");
        return keys;
    }

    /** 0 gives 零; zeros inside the number are read once (1005 gives 壹 仟 零 伍). */
    static List<String> integerKeys(long value) {
        List<String> keys = new ArrayList<>();
        if (value == 0) {
            keys.add(DIGITS[0]);
            return keys;
        }
        String text = Long.toString(value);
        boolean pendingZero = false;
        for (int i = 0; i < text.length(); i++) {
            int d = text.charAt(i) - '0';
            int pos = text.length() - 1 - i;
            if (d == 0) {
                pendingZero = true;
            } else {
                if (pendingZero) {
                    keys.add(DIGITS[0]);
                    pendingZero = false;
                }
                keys.add(DIGITS[d]);
                if (!UNITS[pos % 4].isEmpty()) {
                    keys.add(UNITS[pos % 4]);
                }
            }
            if (pos % 4 == 0 && pos > 0 && !GROUPS[pos / 4].isEmpty()) {
                // A group of four zeros names no group word (1 0000 0000 gives 壹 亿).
                boolean groupHasDigit = false;
                for (int j = Math.max(0, i - 3); j <= i; j++) {
                    groupHasDigit |= text.charAt(j) != '0';
                }
                if (groupHasDigit) {
                    keys.add(GROUPS[pos / 4]);
                }
            }
        }
        return keys;
    }
}
