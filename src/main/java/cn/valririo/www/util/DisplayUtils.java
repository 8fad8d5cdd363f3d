/*
 * Converts between dp and pixels with the display density, rounding to the nearest int; at density
 * 1.5, 10 dp gives 15 px.
 */
package cn.valririo.www.util;

import android.content.Context;

/**
 * dp 与 px 换算。
 */
public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
