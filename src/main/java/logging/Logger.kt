package logging

import android.util.Log
import app.kds.KdsPaths
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app log: each line goes to logcat and, with its time and level, to a daily file under
 * [KdsPaths.logDir]. The other loggers (AppLog, DebugLog, FileLogger, ErrorLogger, LogWriter,
 * OperationLogger) write through [line].
 */
object Logger {
    private const val TAG = "KDS"

    /** File of the main log: `<logDir>/kds-yyyy-MM-dd.log`. */
    const val MAIN_FILE = "kds"

    private val lock = Any()

    @JvmStatic
    fun getInstance(): Logger = this

    @JvmStatic
    fun get(): Logger = this

    @get:JvmName("instanceRef")
    val instance: Logger
        get() = this

    @JvmStatic
    fun debug(): Logger = this

    @JvmStatic
    fun i(msg: String?) = line(Log.INFO, TAG, msg)

    @JvmStatic
    fun info(msg: String?) = i(msg)

    @JvmStatic
    fun info(tag: String, msg: String?) = line(Log.INFO, tag, msg)

    @JvmStatic
    fun log(msg: String?) = i(msg)

    @JvmStatic
    fun log(tag: String, msg: String?) = info(tag, msg)

    @JvmStatic
    fun log(vararg parts: String?) = i(parts.joinToString(""))

    @JvmStatic
    fun write(msg: String?) = i(msg)

    @JvmStatic
    fun debug(tag: String, msg: String?) = line(Log.DEBUG, tag, msg)

    @JvmStatic
    fun logValue(name: String, value: Any?) = i(name + value)

    @JvmStatic
    fun warn(msg: String?) = line(Log.WARN, TAG, msg)

    @JvmStatic
    fun error(msg: String?) = line(Log.ERROR, TAG, msg)

    @JvmStatic
    fun e(msg: String?) = error(msg)

    /** Today's file of the log named [name] (`kds`, `error`, `operation`). */
    @JvmStatic
    fun fileOf(name: String): File =
        File(KdsPaths.logDir, name + "-" + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) + ".log")

    /** Writes one line to logcat and appends it, with time and level, to the file [name]. */
    internal fun line(priority: Int, tag: String, msg: String?, name: String = MAIN_FILE) {
        val text = msg ?: "null"
        Log.println(priority, tag, text)
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        val level = when (priority) {
            Log.DEBUG -> "D"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            else -> "I"
        }
        synchronized(lock) {
            try {
                val file = fileOf(name)
                file.parentFile?.mkdirs()
                FileWriter(file, true).use { it.write("$time $level/$tag: $text\n") }
            } catch (e: Exception) {
                // A log line that cannot be written to the file stays in logcat only.
                Log.w(TAG, "log file not written: $e")
            }
        }
    }
}
