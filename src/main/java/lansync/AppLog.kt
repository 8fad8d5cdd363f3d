/*
 * Maps many method names onto four levels of Logger.line, all under the tag AppLog and into the
 * main log file.
 */
package lansync

import android.util.Log
import logging.Logger

/** Log of the LAN host/client sync (the callers prefix their lines with "[APP]"); writes through [Logger]. */
object AppLog {
    private const val TAG = "AppLog"

    @JvmStatic
    fun info(msg: String?) = Logger.line(Log.INFO, TAG, msg)

    @JvmStatic
    fun log(msg: String?) = info(msg)

    @JvmStatic
    fun notice(msg: String?) = info(msg)

    @JvmStatic
    fun debug(msg: String?) = Logger.line(Log.DEBUG, TAG, msg)

    @JvmStatic
    fun d(msg: String?) = debug(msg)

    @JvmStatic
    fun warn(msg: String?) = Logger.line(Log.WARN, TAG, msg)

    @JvmStatic
    fun alert(msg: String?) = warn(msg)

    @JvmStatic
    fun e(msg: String?) = Logger.line(Log.ERROR, TAG, msg)

    /**
     * With a throwable, the stack trace follows the message after a line break; a null message is
     * then written as the text null followed by the trace.
     */
    @JvmStatic
    fun error(msg: String?, t: Throwable?) =
        e(if (t == null) msg else msg + "\n" + Log.getStackTraceString(t))
}
