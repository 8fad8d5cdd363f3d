/*
 * Each method builds a fresh SimpleDateFormat with Locale.CHINA and the default time zone, because
 * a SimpleDateFormat holds mutable state and is not safe to share between threads. getDateTimeStr
 * and now are plain aliases of getNowDateTime.
 */
package cn.valririo.www.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间文本。
 */
public class DateUtil {
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 今天 "yyyy-MM-dd"。
     */
    public static String getTodayDate() {
        return format(new Date(), DATE_PATTERN);
    }

    /**
     * 现在 "yyyy-MM-dd HH:mm:ss"。
     */
    public static String getNowDateTime() {
        return format(new Date(), DATE_TIME_PATTERN);
    }

    public static String getDateTimeStr() {
        return getNowDateTime();
    }

    public static String now() {
        return getNowDateTime();
    }

    /**
     * 今天加 days 天的日期 "yyyy-MM-dd"。
     */
    public static String getOffsetDate(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries over month and year ends, and a negative days goes back in time.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar.getTime(), DATE_PATTERN);
    }

    /**
     * 两个 "yyyy-MM-dd HH:mm:ss" 时间之间的整天数（不足一天的部分舍去）。
     */
    public static int getDaysBetween(String start, String end) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA);
        long millis = dateFormat.parse(end).getTime() - dateFormat.parse(start).getTime();
        // Integer division truncates toward zero: 47 hours gives 1, and an end 36 hours before
        // start gives -1. A ParseException from either text reaches the caller.
        return (int) (millis / (24L * 60 * 60 * 1000));
    }

    /**
     * 流水号用的时间 "yyyyMMddHHmmss"。
     */
    public static String getSerialTime() {
        return format(new Date(), "yyyyMMddHHmmss");
    }

    public static String formatDateTime(Date date) {
        // A null date gives "" instead of throwing.
        return date == null ? "" : format(date, DATE_TIME_PATTERN);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 文本规整后返回；无法解析时原样返回。
     */
    public static String formatDateTime(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            // The default parser is lenient, so the text is re-padded on the way out; for example,
            // a one-digit hour such as "9" comes back as "09".
            return formatDateTime(new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(text));
        } catch (ParseException e) {
            // Unparseable text comes back unchanged, so the result does not always follow the
            // pattern.
            return text;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
