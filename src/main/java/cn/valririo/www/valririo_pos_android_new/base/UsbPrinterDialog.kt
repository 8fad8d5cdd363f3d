/*
 * Shows a recognition dialog for a newly inserted USB printer and reports the user's choice to the
 * caller through afterPrinterAdded.
 */
package cn.valririo.www.valririo_pos_android_new.base

import android.content.Intent
import android.hardware.usb.UsbDevice
import usb.PrinterRegistry
import cn.valririo.www.mo.SdkUsbInfo
import hardware.my_printer.UsbPrinterFinderDialog

/**
 * 插入USB打印机时弹出识别对话框，已有对话框正在显示时不重复弹出
 */
fun BaseActivity.showUsbPrinterDialog(
    insertPrinter: UsbDevice,
    afterPrinterAdded: (UsbDevice?, SdkUsbInfo?) -> Unit
) {
    // Reuses the activity's currentDialog slot. A new dialog is made only when none exists or the
    // current one is hidden or being removed; otherwise nothing happens and afterPrinterAdded is
    // not called for this device.
    if (currentDialog == null || (!currentDialog!!.isShowing() || currentDialog!!.isRemoving))  {
        currentDialog = UsbPrinterFinderDialog.newInstance(insertPrinter)
        currentDialog!!.setCallback(object : BaseDialogFragment.Callback {
            override fun onConfirm(data: Intent?) {
                // Confirm and neutral both build printer info; they differ only in the second
                // argument to createUsbInfo (0 here, 1 on neutral).
                val printer = PrinterRegistry.createUsbInfo(insertPrinter, 0)
                afterPrinterAdded(insertPrinter, printer)
            }

            // 忽略该设备
            override fun onCancel() {
                // Cancel adds the device to the ignored list and reports (null, null), which tells
                // the caller that no printer was added.
                PrinterRegistry.getIgnoredDevices().add(insertPrinter)
                afterPrinterAdded(null, null)
            }

            override fun onNeutral() {
                val printer = PrinterRegistry.createUsbInfo(insertPrinter, 1)
                afterPrinterAdded(insertPrinter, printer)
            }
        })
        currentDialog!!.show(this)
    }
}
