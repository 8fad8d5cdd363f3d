/*
 * Stands in for the serial-port electronic scale (a device that cannot be had here). While open, each
 * weight fed to it with feed() is posted on the bus as a ScaleEvent, as the scale's driver does.
 */
package device;

import java.math.BigDecimal;

import cn.valririo.www.hardware.electronic_scale.ElectronicScale;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;

public class SerialScale implements ElectronicScale {
    private static volatile boolean open;

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    /** A reading in kg, as the scale sends it. */
    public static void feed(BigDecimal weight) {
        if (open) {
            BusProvider.getInstance().post(new ScaleEvent(weight));
        }
    }
}
