package debug

import android.util.Log
import logging.Logger

/** Debug lines; written through [Logger] at debug level. */
object DebugLog {
    private const val TAG = "DebugLog"

    @JvmStatic
    fun info(msg: String?) = Logger.line(Log.DEBUG, TAG, msg)

    @JvmStatic
    fun log(tag: String, msg: String?) = Logger.line(Log.DEBUG, tag, msg)

    @JvmStatic
    fun debug(tag: String, msg: String?) = log(tag, msg)
}
