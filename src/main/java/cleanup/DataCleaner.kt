/*
 * Builds one cutoff at midnight a configured number of days back, uses it as the SQL bound for
 * five kitchen tables, then as a millisecond bound for files in the log directory.
 */
package cleanup

import app.kds.KdsPaths
import app.kds.KdsSettings
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import kitchen.LocalDatabase
import java.io.File

/** Deletes the kitchen data and log files older than the days the orders are kept (KdsSettings.getOrderSaveDay()). */
object DataCleaner {
    @JvmStatic
    fun clean() {
        // With 7 saved days the cutoff is the start of the day seven days back, so today's and the
        // last six days' rows stay.
        val cutoff = DateUtils.getDayOffsetDate(-KdsSettings.getOrderSaveDay()) + " 00:00:00"
        val db = LocalDatabase.getDatabase()
        db.delete("kitchenOrder", "datetime < ?", arrayOf(cutoff))
        db.delete("kitchenProductItem", "datetime < ?", arrayOf(cutoff))
        for (table in listOf("kitchenOrderMoExt", "kitchenProductItemExt", "kitchenProductSplitExt")) {
            db.delete(table, "dateTime < ?", arrayOf(cutoff))
        }
        // If the cutoff string cannot be parsed, the rows are already deleted but the log files
        // are kept.
        val cutoffMillis = DateUtils.strToDate(cutoff)?.time ?: return
        File(KdsPaths.logDir).listFiles()?.filter { it.lastModified() < cutoffMillis }?.forEach { it.delete() }
    }
}
