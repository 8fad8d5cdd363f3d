package cn.valririo.www.mo

import java.io.Serializable

/** A USB printer plugged into this device: its ids, name and type (0 receipt printer, 1 label printer). */
class SdkUsbInfo(val vendorId: Int, val productId: Int, val deviceName: String, val printerType: Int) : Serializable
