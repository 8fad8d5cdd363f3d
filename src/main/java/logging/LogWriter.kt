package logging

/** Writes lines to the app log through [Logger]. */
object LogWriter {
    @JvmStatic
    fun getInstance(): LogWriter = this

    fun write(msg: String?) = Logger.write(msg)
}
