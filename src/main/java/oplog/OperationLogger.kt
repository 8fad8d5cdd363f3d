package oplog

import android.util.Log
import logging.Logger

/** Log of the operator's actions: lines go through [Logger] to the `operation` file of the log folder. */
object OperationLogger {
    private const val TAG = "Operation"

    @JvmStatic
    fun getInstance(): OperationLogger = this

    fun log(msg: String?) = Logger.line(Log.INFO, TAG, msg, "operation")

    fun log(tag: String, vararg parts: Any?) = Logger.line(Log.INFO, tag, parts.joinToString(""), "operation")
}
