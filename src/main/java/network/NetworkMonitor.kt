package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import api.PayConstants
import executor.TaskExecutor
import java.net.HttpURLConnection
import java.net.URL

/**
 * Watches connectivity and reports whether the cloud base URL can be reached (on the main thread).
 * start() gives the state that Android's connectivity already knows at once, then the probe's answer and
 * each change after that.
 */
class NetworkMonitor(context: Context, private val onChange: (Boolean) -> Unit) {
    private val appContext = context.applicationContext
    private val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = check()
        override fun onLost(network: Network) = check()
    }
    private var started = false

    fun start() {
        if (started) return
        started = true
        @Suppress("DEPRECATION")
        onChange(runCatching { manager?.activeNetworkInfo?.isConnected == true }.getOrDefault(false))
        runCatching { manager?.registerDefaultNetworkCallback(callback) }
        check()
    }

    fun stop() {
        if (!started) return
        started = false
        runCatching { manager?.unregisterNetworkCallback(callback) }
    }

    private fun check() {
        TaskExecutor.getInstance().execute {
            val reachable = runCatching {
                val conn = URL(PayConstants.baseUrl).openConnection() as HttpURLConnection
                conn.connectTimeout = 3000
                conn.readTimeout = 3000
                try {
                    conn.responseCode > 0
                } finally {
                    conn.disconnect()
                }
            }.getOrDefault(false)
            if (started) android.os.Handler(android.os.Looper.getMainLooper()).post { onChange(reachable) }
        }
    }
}
