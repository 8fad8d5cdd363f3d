/*
 * Reads app and device facts: version code and label come from the package manager through the
 * application instance, alongside the current time as text and whether the active network is
 * Wi-Fi. getPackageInfo serves getVerCode, whose result is empty when that lookup returns null.
 */
package cn.valririo.www.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.valririo.www.app.ManagerApp;

/**
 * 应用与设备信息。
 */
public class SystemUtil {
    /**
     * 应用版本号（versionCode）的文本。
     */
    public static String getVerCode() {
        PackageInfo info = getPackageInfo();
        if (info == null) {
            return "";
        }
        // From API 28 getLongVersionCode also holds versionCodeMajor in its upper 32 bits; before
        // that only the int versionCode exists.
        long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        return String.valueOf(code);
    }

    /**
     * 当前时间 "yyyy-MM-dd HH:mm:ss"。
     */
    public static String getTimeNow() {
        // A new formatter on each call, in the device's default time zone; Locale.CHINA sets the
        // digits and symbols used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 应用名称（桌面上显示的名字）。
     */
    public static String getAppName() {
        Context context = ManagerApp.getInstance();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return String.valueOf(applicationInfo.loadLabel(context.getPackageManager()));
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // Only the Wi-Fi transport counts, so an active Ethernet or mobile network gives false.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    static PackageInfo getPackageInfo() {
        Context context = ManagerApp.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
