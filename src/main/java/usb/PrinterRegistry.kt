package usb

import android.hardware.usb.UsbDevice
import cn.valririo.www.mo.SdkUsbInfo

/**
 * USB printers as the user sorted them when plugging them in: a printer's info by type, and the
 * devices to ignore from then on.
 */
object PrinterRegistry {
    private val ignoredDevices = HashSet<UsbDevice>()

    /** The info of the device as a printer of [type] (0 receipt printer, 1 label printer). */
    @JvmStatic
    fun createUsbInfo(device: UsbDevice, type: Int) = SdkUsbInfo(device.vendorId, device.productId, device.deviceName, type)

    @JvmStatic
    fun getIgnoredDevices(): MutableCollection<UsbDevice> = ignoredDevices
}
