package usbhelper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

/**
 * Opens a USB device by vendor / product id and hands its file descriptor to a native driver.
 */
public class UsbDeviceHelper {
    private static final String ACTION_USB_PERMISSION = "usbhelper.USB_PERMISSION";
    private final Context context;
    private final UsbManager manager;
    private UsbDevice device;
    private UsbDeviceConnection connection;

    public UsbDeviceHelper(Context context) {
        this.context = context;
        this.manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * @return the file descriptor of the opened device, or -1 when it is absent, not yet allowed (the
     * permission is asked for) or fails to open.
     */
    public int open(int vendorId, int productId) {
        close();
        for (UsbDevice candidate : manager.getDeviceList().values()) {
            if (candidate.getVendorId() == vendorId && candidate.getProductId() == productId) {
                device = candidate;
                break;
            }
        }
        if (device == null) {
            return -1;
        }
        if (!manager.hasPermission(device)) {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            return -1;
        }
        connection = manager.openDevice(device);
        return connection == null ? -1 : connection.getFileDescriptor();
    }

    public String getDevicePath() {
        return device == null ? null : device.getDeviceName();
    }

    public void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
