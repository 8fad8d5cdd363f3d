/*
 * Runs work on the main thread: at once, before returning, when called from it, or later through a
 * posted Handler message from any other thread.
 */
package cn.valririo.www.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程执行。
 */
public class UiThreadUtil {
    /**
     * 在主线程上直接执行；在其他线程上投递到主线程执行。
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
