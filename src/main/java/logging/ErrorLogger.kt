package logging

import android.util.Log

/** Error log: lines go through [Logger] to the `error` file of the log folder. */
object ErrorLogger {
    @JvmStatic
    fun getInstance(): ErrorLogger = this

    fun log(msg: String?) = Logger.line(Log.ERROR, "ErrorLogger", msg, "error")
}
