package tv

import app.kds.ConfigStore
import java.net.InetSocketAddress
import java.net.Socket

/** The link to the smart TV that calls finished orders: tests whether the TV answers on its port. */
class TvLinkManager private constructor() {
    companion object {
        private val instance = TvLinkManager()

        @JvmStatic
        fun getInstance() = instance
    }

    /** Connects to [ip] on the TV port setting (`smartTvPort`) within 3 s, on a worker thread. */
    fun testConnection(ip: String, callback: TvLinkTestCallback) {
        Thread {
            try {
                Socket().use { it.connect(InetSocketAddress(ip, ConfigStore.getValue("smartTvPort", "8888").toInt()), 3000) }
                callback.onTestResult(true, null)
            } catch (e: Exception) {
                callback.onTestResult(false, e.message)
            }
        }.start()
    }
}
