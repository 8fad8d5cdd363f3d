/*
 * Shows a dialog naming the USB device passed in its arguments and turns its three taps into the
 * base dialog's confirm, neutral and cancel results. newInstance puts the device into the
 * arguments, and onCreateView reads it back to show its product name, or its device name when the
 * product name is null.
 */
package hardware.my_printer

import android.hardware.usb.UsbDevice
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * Asks what a plugged-in USB printer is: receipt printer (confirm), label printer (neutral) or a
 * device to ignore (cancel).
 */
class UsbPrinterFinderDialog : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.customerDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_usb_printer_finder, container, false)
        val device = arguments?.getParcelable<UsbDevice>(ARG_DEVICE)
        // With no device in the arguments both sides are null, and the name view shows empty text.
        view.findViewById<TextView>(R.id.usb_printer_name_tv).text = device?.productName ?: device?.deviceName
        view.findViewById<View>(R.id.usb_receipt_printer_tv).setOnClickListener { confirm(null) }
        view.findViewById<View>(R.id.usb_label_printer_tv).setOnClickListener { neutral() }
        view.findViewById<View>(R.id.usb_ignore_tv).setOnClickListener { cancel() }
        return view
    }

    companion object {
        private const val ARG_DEVICE = "device"

        @JvmStatic
        fun newInstance(device: UsbDevice) = UsbPrinterFinderDialog().apply {
            arguments = Bundle().apply { putParcelable(ARG_DEVICE, device) }
        }
    }
}
