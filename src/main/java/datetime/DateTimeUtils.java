package datetime;

import cn.valririo.www.util.DateUtil;

/**
 * Date-time texts of the sync protocol.
 */
public class DateTimeUtils {
    /** The text as "yyyy-MM-dd HH:mm:ss"; a text that is no date-time comes back as it is. */
    public static String format(String text) {
        return DateUtil.formatDateTime(text);
    }
}
