package app

import android.os.Handler
import android.os.Looper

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
}
