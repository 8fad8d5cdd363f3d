/*
 * Restore action for forEachInFile: inserts each saved label printer through
 * SdkUserLabelPrinterDao.
 */
package cn.valririo.www.util

import cn.valririo.www.vo.SdkUserLabelPrinter
import kitchen.SdkUserLabelPrinterDao

object SdkUserLabelPrinterRestorer : (SdkUserLabelPrinter) -> (Unit) {
    override fun invoke(labelPrinter: SdkUserLabelPrinter) {
        SdkUserLabelPrinterDao.getInstance().insert(labelPrinter)
    }
}
