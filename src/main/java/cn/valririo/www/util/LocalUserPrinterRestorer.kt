/*
 * Restore action for forEachInFile: inserts each saved local user printer through
 * LocalUserPrinterDao.
 */
package cn.valririo.www.util

import cn.valririo.www.mo.LocalUserPrinter
import kitchen.LocalUserPrinterDao

object LocalUserPrinterRestorer : (LocalUserPrinter) -> (Unit) {
    override fun invoke(localUserPrinter: LocalUserPrinter) {
        LocalUserPrinterDao.getInstance().insert(localUserPrinter)
    }
}
