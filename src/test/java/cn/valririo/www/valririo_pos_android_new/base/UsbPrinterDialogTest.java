/*
 * Tests how BaseActivity reacts to a USB printer. A hand-built UsbDevice with one printer-class
 * interface is broadcast as attached, and the activity is expected to show UsbPrinterFinderDialog
 * with the product name. Pressing ignore records the device in PrinterRegistry's ignored devices,
 * and a second attach then leaves currentDialog unchanged. The other test calls
 * showUsbPrinterDialog directly with a Kotlin callback and checks the SdkUsbInfo it receives when
 * the label printer option is chosen.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import hardware.my_printer.UsbPrinterFinderDialog;
import kotlin.Unit;
import usb.PrinterRegistry;

@RunWith(RobolectricTestRunner.class)
public class UsbPrinterDialogTest {

    /** A USB device with one printer-class interface. */
    private static UsbDevice printerDevice() {
        // UsbConfiguration and UsbDevice are built through ReflectionHelpers here; the UsbDevice
        // argument list must match the constructor's parameter types in order, or the reflective
        // call fails.
        UsbConfiguration config = new UsbConfiguration(1, "printer", 0, 50);
        // Gives the configuration a single interface whose class is USB_CLASS_PRINTER.
        ReflectionHelpers.callInstanceMethod(config, "setInterfaces", ClassParameter.from(Parcelable[].class,
                new Parcelable[]{new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2)}));
        // The product name POS-58 is the text later read from the finder dialog, and vendor id
        // 0x0483 is the value the label printer test expects in the returned info.
        return ReflectionHelpers.callConstructor(UsbDevice.class, ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 0x0483), ClassParameter.from(int.class, 0x5720), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "Maker"),
                ClassParameter.from(String.class, "POS-58"), ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{config}),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                }),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void pluggedInPrinterIsAskedAboutUntilIgnored() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UsbDevice device = printerDevice();
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device);
        activity.sendBroadcast(attached);
        // The attach broadcast is delivered on the main looper, so it is idled before
        // currentDialog is inspected.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentDialog instanceof UsbPrinterFinderDialog);
        assertEquals("POS-58", ((TextView) activity.currentDialog.getView().findViewById(R.id.usb_printer_name_tv)).getText().toString());

        activity.currentDialog.getView().findViewById(R.id.usb_ignore_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PrinterRegistry.getIgnoredDevices().contains(device));
        // Keeps the dialog shown before the re-attach; if the device were asked about again,
        // currentDialog would be a different dialog and the equality check would fail.
        BaseDialogFragment asked = activity.currentDialog;
        activity.sendBroadcast(attached);
        ShadowLooper.idleMainLooper();
        assertEquals("not asked again", asked, activity.currentDialog);
    }

    @Test
    public void labelPrinterChoiceGivesTheDeviceAsLabelPrinter() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // A one-element array so the lambda can store its result, since a lambda may only capture
        // effectively final locals.
        SdkUsbInfo[] added = new SdkUsbInfo[1];
        UsbPrinterDialogKt.showUsbPrinterDialog(activity, printerDevice(), (device, info) -> {
            added[0] = info;
            // The callback is a Kotlin function type returning Unit, so the Java lambda must
            // return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        ShadowLooper.idleMainLooper();
        activity.currentDialog.getView().findViewById(R.id.usb_label_printer_tv).performClick();
        // The label printer choice is expected to give printer type 1, and the vendor id is
        // carried over from the device (0x0483).
        assertEquals(1, added[0].getPrinterType());
        assertEquals(0x0483, added[0].getVendorId());
    }
}
