/*
 * Stateless helpers except for two static fields shared by all threads. One is the SecureRandom
 * behind randomString; the other is LAST_UID, which generateUid advances by compare-and-set. The
 * many one-line methods forward to format, formatNumber, formatAmount, formatWithScale, parse or
 * generateUid. Changing one of those targets changes every method that forwards to it.
 */
package cn.valririo.www.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import cn.valririo.www.app.ManagerApp;

/**
 * 数字文本的格式化与解析，以及编号生成。
 */
public class DecimalFormatUtil {
    /**
     * 元转分
     */
    public static final BigDecimal YUAN_TO_FEN = new BigDecimal(100);

    /**
     * 62 letters and digits, so each character of randomString is one of 62 equally likely
     * choices.
     */
    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * The last uid handed out in this process. It starts at 0, below any time-based candidate.
     */
    private static final AtomicLong LAST_UID = new AtomicLong();

    /**
     * 不带多余尾零的普通文本，如 2.50 → "2.5"，3.00 → "3"；null 为 "0"。
     */
    public static String format(BigDecimal value) {
        if (value == null) {
            return "0";
        }
        // toPlainString keeps whole numbers readable after stripping: 100 strips to 1E+2, which
        // prints as "100".
        return value.stripTrailingZeros().toPlainString();
    }

    public static String dcm2String(BigDecimal value) {
        return format(value);
    }

    public static String formatDecimal(BigDecimal value) {
        return format(value);
    }

    public static String formatNumber(BigDecimal value) {
        return format(value);
    }

    public static String formatNumber(int value) {
        return String.valueOf(value);
    }

    public static String formatQty(BigDecimal value) {
        return format(value);
    }

    public static String formatCompact(BigDecimal value) {
        return format(value);
    }

    public static String formatInt(int value) {
        return formatNumber(value);
    }

    /**
     * 金额，两位小数，如 "12.50"。
     */
    public static String formatAmount(BigDecimal value) {
        // Minimum and maximum scale are both 2, so there are always two decimals: 12.5 gives
        // "12.50", 1.005 gives "1.01", and null gives "0.00".
        return formatWithScale(value, "0", 2, 2);
    }

    public static String formatPrice(BigDecimal value) {
        return formatAmount(value);
    }

    /**
     * 重量，三位小数，如 "1.250"。
     */
    public static String formatWeight(BigDecimal value) {
        // Always three decimals: 1.25 gives "1.250" and 0.0005 rounds HALF_UP to "0.001".
        return formatWithScale(value, "0", 3, 3);
    }

    /**
     * 整数部分按 pattern，小数最多 scale 位（四舍五入，不补零），如 ("0", 3) 时 1.23456 → "1.235"，2 → "2"。
     */
    public static String formatWithScale(BigDecimal value, String pattern, int scale) {
        return formatWithScale(value, pattern, 0, scale);
    }

    public static String formatScale(BigDecimal value, String pattern, int scale) {
        return formatWithScale(value, pattern, scale);
    }

    private static String formatWithScale(BigDecimal value, String pattern, int minScale, int maxScale) {
        // US symbols fix the decimal separator to '.' whatever the device locale.
        DecimalFormat decimalFormat = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.setMinimumFractionDigits(minScale);
        decimalFormat.setMaximumFractionDigits(maxScale);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // A null value formats as zero with the minimum number of decimals, for example "0" or
        // "0.00".
        return decimalFormat.format(value == null ? BigDecimal.ZERO : value);
    }

    /**
     * 解析数字文本；null、空白或不是数字时为 0。
     */
    public static BigDecimal parse(String text) {
        // Blank text, including text made only of spaces, gives 0 rather than an error.
        if (text == null || text.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            // The BigDecimal constructor accepts signs and exponents, so "1e3" parses to 1E+3.
            // Grouped text such as "1,000" throws and falls back to 0.
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal toDecimal(String text) {
        return parse(text);
    }

    public static BigDecimal toNumber(String text) {
        return parse(text);
    }

    public static BigDecimal toBigDecimal(String text) {
        return parse(text);
    }

    public static BigDecimal parseDecimal(String text) {
        return parse(text);
    }

    public static boolean isZero(BigDecimal value) {
        // A null value counts as zero. signum ignores scale, so 0.00 is zero as well.
        return value == null || value.signum() == 0;
    }

    /**
     * 按时间生成的唯一编号（毫秒 × 1000 加随机数），本进程内严格递增。
     */
    public static long generateUid() {
        // Multiplying the milliseconds by 1000 leaves the last three decimal digits for a random
        // 0–999. For example, time 5 ms with random 42 gives 5042.
        long candidate = System.currentTimeMillis() * 1000L + ThreadLocalRandom.current().nextInt(1000);
        while (true) {
            long last = LAST_UID.get();
            // If the clock stalls or goes back, or two calls fall in the same millisecond, last +
            // 1 keeps the sequence rising.
            long next = Math.max(candidate, last + 1);
            // The compare-and-set fails if another thread stored a uid after the read. The loop
            // then re-reads and retries with the same candidate.
            if (LAST_UID.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    public static long getUniqueId() {
        return generateUid();
    }

    public static long createOrderNo() {
        return generateUid();
    }

    /**
     * 设备序列号；读不到时用 ANDROID_ID。
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSerialNumber() {
        String serial = null;
        try {
            // From Android O on, getSerial needs a runtime permission. Without it, the
            // SecurityException is caught and serial stays null.
            serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException ignore) {
        }
        // A null, empty or Build.UNKNOWN serial falls back to ANDROID_ID.
        if (serial == null || serial.isEmpty() || Build.UNKNOWN.equals(serial)) {
            serial = Settings.Secure.getString(ManagerApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The result is never null; at worst it is empty.
        return serial == null ? "" : serial;
    }

    /**
     * 由字母和数字组成的随机串。
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) is uniform over the indices 0–61.
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }
}
