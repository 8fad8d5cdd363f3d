package filelog

import android.util.Log
import logging.Logger

/** Log of lines that must reach the log file; writes through [Logger]. */
object FileLogger {
    private const val TAG = "FileLogger"

    @JvmStatic
    fun getInstance(): FileLogger = this

    fun info(msg: String?) = Logger.line(Log.INFO, TAG, msg)

    fun error(msg: String?) = Logger.line(Log.ERROR, TAG, msg)

    fun log(vararg parts: String?) = info(parts.joinToString(""))
}
