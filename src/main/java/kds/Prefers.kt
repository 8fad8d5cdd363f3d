package kds

import android.os.Handler
import app.kds2.AppFlags

/** The app handler under the name the main screen reads. */
object Prefers {
    @JvmStatic
    val handler: Handler?
        get() = AppFlags.handler
}
