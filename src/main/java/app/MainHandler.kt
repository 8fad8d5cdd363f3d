package app

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.kds2.AppFlags

/** The app's handler on the main looper. */
open class MainHandler : Handler(Looper.getMainLooper()) {
    /** Runs [block] on the main thread: at once when called there, else posted. */
    fun runOnUi(block: () -> Unit) {
        if (Looper.myLooper() == looper) {
            block()
        } else {
            post(block)
        }
    }

    /** Messages for the main screen go to its listener. */
    override fun handleMessage(msg: Message) {
        AppFlags.kdsListener?.onMessage(msg.what)
    }
}
