/*
 * Shows text in a short toast; Toast.makeText needs a thread with a Looper, such as the main one.
 */
package cn.valririo.www.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示。
 */
public class ToastUtil {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
