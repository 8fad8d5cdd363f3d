package app.text;

/**
 * 字符串工具类
 */
public final class StringUtils {

    /**
     * 字符序列判空
     *
     * @param cs 字符序列
     *
     * @return true if a CharSequence is empty or null
     */

    public static boolean isEmpty(final CharSequence cs) {
        // Null and zero-length both count as empty; whitespace does not.
        return cs == null || cs.length() == 0;
    }

}
