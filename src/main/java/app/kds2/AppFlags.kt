package app.kds2

import android.os.Handler
import app.MainHandler
import listener.MainFoodListener

/** Process-wide flags and task timings of the kitchen screen, and its handler. */
object AppFlags {
    private var mainHandler: MainHandler? = null

    /** The app handler (a [MainHandler]), made on first use. */
    @JvmStatic
    val handler: Handler?
        get() {
            if (mainHandler == null) {
                mainHandler = MainHandler()
            }
            return mainHandler
        }

    /** Heartbeat / service check interval, ms. */
    @JvmField
    var heartbeatTimeout: Number = 60_000

    /** Interval of the wait-minute redraw, ms. */
    @JvmField
    var refreshWaitTimeTaktTime: Number = 30_000

    /** Interval of the short polling refresh, ms. */
    @JvmField
    var shortRollPollingTaskTime: Number = 5_000

    /** The main screen's receiver of the handler's messages, while it lives. */
    @JvmField
    var kdsListener: MainFoodListener? = null

    @JvmField
    var logoutFlag = false

    @JvmField
    var sessionActive = false

    @JvmField
    var devLinkMade = false

    /** Ringtones of commands 0x50 / 0x51 (1-based; 0 the default sound). */
    @JvmField
    var firstRingtoneIndex = 1

    @JvmField
    var secondRingtoneIndex = 2

    /** Re-arms the periodic message [taskId]: the pending one is dropped and a new one sent in [ms]. */
    @JvmStatic
    fun updateTaskTime(taskId: Int, ms: Int) {
        handler?.removeMessages(taskId)
        handler?.sendEmptyMessageDelayed(taskId, ms.toLong())
    }

    @JvmStatic
    fun postFlag(what: Int) {
        handler?.sendEmptyMessage(what)
    }

    @JvmStatic
    fun postFlagDelayed(what: Int, delayMs: Long) {
        handler?.sendEmptyMessageDelayed(what, delayMs)
    }
}
