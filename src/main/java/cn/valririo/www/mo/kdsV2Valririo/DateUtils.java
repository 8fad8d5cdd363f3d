/*
 * Converts between Date and yyyy-MM-dd HH:mm:ss text and builds date strings relative to today.
 * Each method creates its own SimpleDateFormat, so no formatter instance is shared between
 * threads. strToDate and dateToStr are the two directions, date2Str is a second name for
 * dateToStr, and getDistanceTime parses both ends with strToDate before taking a whole-minute
 * difference.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期文本工具，时间格式 "yyyy-MM-dd HH:mm:ss"。
 */
public class DateUtils {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    public static String getCurrentDateStr() {
        return dateToStr(new Date());
    }

    /**
     * 如 "2024年3月5日 星期二"
     */
    public static String getCurrentDateChinese() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // WEEK_DAYS from 0 to 6.
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(calendar.getTime())
                + " 星期" + WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 今天加 days 天的日期 "yyyy-MM-dd"（days 为负时是之前的日期）。
     */
    public static String getDayOffsetDate(int days) {
        Calendar calendar = Calendar.getInstance();
        // add rolls over month and year ends, so -1 on the first of a month gives the last day of
        // the month before.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * from 到 to 的整分钟数；任一时间为空或无法解析时为 0。
     */
    public static long getDistanceTime(String from, String to) {
        Date fromDate = strToDate(from);
        Date toDate = strToDate(to);
        if (fromDate == null || toDate == null) {
            return 0L;
        }
        // Integer division truncates toward zero: a gap of 179 seconds gives 2, and a to that is
        // 90 seconds before from gives -1.
        return (toDate.getTime() - fromDate.getTime()) / 60000L;
    }

    public static String dateToStr(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).format(date);
    }

    public static String date2Str(Date date) {
        return dateToStr(date);
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"；为空或无法解析时返回 null。
     */
    public static Date strToDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
