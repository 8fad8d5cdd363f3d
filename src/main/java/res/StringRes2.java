/*
 * Republishes thirteen string resource ids from the generated R class as static final ints, each
 * under the same name as its R.string field. Callers read the ids from this one class instead of
 * importing that R class.
 */
package res;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/** Ids of the app strings read by the card, face, upgrade, print and Bluetooth code. */
public class StringRes2 {
    public static final int password_error = R.string.password_error;
    public static final int do_not_remove_the_card = R.string.do_not_remove_the_card;
    public static final int face_init_error = R.string.face_init_error;
    public static final int version_new_error = R.string.version_new_error;
    public static final int version_new_already = R.string.version_new_already;
    public static final int null_str = R.string.null_str;
    public static final int coupon = R.string.coupon;
    public static final int recognition_times_have_run_out = R.string.recognition_times_have_run_out;
    public static final int face_service_shut_down = R.string.face_service_shut_down;
    public static final int cpu_not_support = R.string.cpu_not_support;
    /**
     * The last three ids name the kinds of Bluetooth device: label printer, receipt printer and
     * electronic scale.
     */
    public static final int bluetooth_label_printer = R.string.bluetooth_label_printer;
    public static final int bluetooth_receipt_printer = R.string.bluetooth_receipt_printer;
    public static final int bluetooth_electronic_scale = R.string.bluetooth_electronic_scale;
}
