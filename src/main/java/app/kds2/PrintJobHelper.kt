package app.kds2

import app.kds.KdsSettings
import cn.valririo.www.hardware.printer.oject.KitchenPrintTask
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.util.UiThreadUtil
import config.PrinterConfig
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Print jobs for the devices beside this KDS: device type 5 is the make device
 * ([KdsSettings.getMakeDevIp]), 6 the control device ([KdsSettings.getControlDevIp]).
 */
object PrintJobHelper {

    interface TestCallback {
        fun onResult(connected: Boolean, message: String?)
    }

    /** Queues a kitchen ticket of the items for the device. */
    @JvmStatic
    fun printItems(items: List<KitchenProductItem>, deviceType: Int) {
        PrinterConfig.taskDispatcher.dispatch(KitchenPrintTask(items, ""), deviceIp(deviceType))
    }

    /**
     * Connects to the device's printer port (5 s) off the main thread; [AppFlags.devLinkMade]
     * holds the result and the callback gets it on the main thread.
     */
    @JvmStatic
    fun testConnection(deviceType: Int, cb: TestCallback) {
        val ip = deviceIp(deviceType)
        Thread {
            var message: String? = null
            try {
                Socket().use { it.connect(InetSocketAddress(ip, PrinterConfig.port), 5000) }
            } catch (e: Exception) {
                message = e.message
            }
            AppFlags.devLinkMade = message == null
            UiThreadUtil.runOnUiThread { cb.onResult(message == null, message) }
        }.start()
    }

    private fun deviceIp(deviceType: Int): String =
        if (deviceType == 5) KdsSettings.getMakeDevIp() else KdsSettings.getControlDevIp()
}
