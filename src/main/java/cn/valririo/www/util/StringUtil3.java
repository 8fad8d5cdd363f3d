package cn.valririo.www.util;

/**
 * 字符串判空。
 */
public class StringUtil3 {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isNotNullOrEmpty(CharSequence text) {
        return isNotEmpty(text);
    }

    /**
     * 不为 null 且不全是空白。
     */
    public static boolean isValid(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }
}
