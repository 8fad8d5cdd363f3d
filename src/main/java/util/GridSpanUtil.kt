package util

import android.content.Context

object GridSpanUtil {
    /** Columns of itemWidthDp (plus spacingDp) that fit the screen width; at least 1. */
    @JvmStatic
    fun calculateSpanCount(context: Context, itemWidthDp: Int, spacingDp: Int): Int {
        val metrics = context.resources.displayMetrics
        val widthDp = metrics.widthPixels / metrics.density
        return (widthDp / (itemWidthDp + spacingDp)).toInt().coerceAtLeast(1)
    }
}
