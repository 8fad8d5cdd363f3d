/*
 * Emptiness checks for any CharSequence where null counts as empty, plus column counting for
 * receipt lines; getPrintWidth drives pad and fitWidth, asking the printer where control codes
 * start.
 */
package cn.valririo.www.util;

import java.util.List;

import device.PrintUtil;
import device.ReceiptPrinter;

/**
 * 字符串判空；小票打印宽度。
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
        // A string of only spaces is not valid here, unlike in isNotEmpty.
        return text != null && text.toString().trim().length() > 0;
    }

    /**
     * 打印宽度：ASCII 占 1 列，中文等全角字符占 2 列，打印机控制码不占列。
     */
    public static int getPrintWidth(String text, ReceiptPrinter printer) {
        return countWidth(text, false, printer);
    }

    /**
     * 打印宽度；countCodes 为 true 时控制码按字符计入。
     */
    public static int countWidth(String text, boolean countCodes, ReceiptPrinter printer) {
        int width = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            // With countCodes true the printer is never called, so every character is measured as
            // text.
            int code = countCodes ? 0 : printer.codeLengthAt(text, i);
            if (code > 0) {
                // Jumps to the code's last character; the loop's i++ then moves past it.
                i += code - 1;
            } else {
                // Any char from 0x80 up counts as two columns, e.g. "ab中" measures 1 + 1 + 2 = 4.
                width += text.charAt(i) < 0x80 ? 1 : 2;
            }
        }
        return width;
    }

    /**
     * 左侧补 ch 到 width 列（右对齐）；已够宽的原样返回，null 为 ""。
     */
    public static String pad(char ch, int width, String text, ReceiptPrinter printer) {
        StringBuilder builder = new StringBuilder();
        // With width 6 and "ab中" (4 columns), two copies of ch go in front; null text counts as 0
        // columns.
        for (int i = getPrintWidth(text, printer); i < width; i++) {
            builder.append(ch);
        }
        return builder.append(text == null ? "" : text).toString();
    }

    /**
     * 截断或右侧补空格到正好 width 列。
     */
    public static String fitWidth(int width, String text, ReceiptPrinter printer) {
        List<String> parts = new PrintUtil(printer).splitByWidth(text, width);
        // Only the first piece from splitByWidth is kept; an empty result starts from "" and ends
        // up as width spaces.
        StringBuilder builder = new StringBuilder(parts.isEmpty() ? "" : parts.get(0));
        for (int i = getPrintWidth(builder.toString(), printer); i < width; i++) {
            builder.append(' ');
        }
        return builder.toString();
    }
}
