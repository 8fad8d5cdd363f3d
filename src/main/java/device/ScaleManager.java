package device;

import app.kds.KdsSettings;
import cn.valririo.www.hardware.electronic_scale.ElectronicScale;

/**
 * The electronic scale of the stored scale type (setting "scale_type"; 0 = none).
 */
public class ScaleManager {
    private static ElectronicScale scale;

    public static synchronized ElectronicScale getScale() {
        if (KdsSettings.getScaleType() == 0) {
            return null;
        }
        if (scale == null) {
            scale = new SerialScale();
        }
        return scale;
    }
}
