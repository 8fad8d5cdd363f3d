/*
 * Static helpers that are never instantiated. isFastClick holds the only shared state: a map from
 * key to the last accepted click time, guarded by the class lock. The IP helpers either walk the
 * system's interface list or match text against a precompiled pattern. The version and app-name
 * getters forward to SystemUtil unchanged.
 */
package cn.valririo.www.util;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 防重复点击，以及界面上常用的 IP、版本等信息。
 */
public class ClickUtil {
    /**
     * 同一个 key 两次点击的最小间隔
     */
    private static final long MIN_CLICK_INTERVAL_MS = 500L;
    private static final String DEFAULT_KEY = "";
    /**
     * Holds the last accepted elapsedRealtime value for each key. Entries stay for the life of the
     * process and are only touched inside the synchronized isFastClick.
     */
    private static final Map<String, Long> LAST_CLICK_TIMES = new HashMap<>();
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isFastClick() {
        // Every no-argument caller shares the DEFAULT_KEY timer, so a click through this overload
        // blocks the next one through it for 500 ms.
        return isFastClick(DEFAULT_KEY);
    }

    /**
     * 同一个 key 距上次有效点击不足 500 ms 时为 true（此次不算有效点击）；每个 key 各自计时。
     */
    public static synchronized boolean isFastClick(String key) {
        // elapsedRealtime counts from boot and does not jump when the wall clock changes. Changing
        // the device time therefore cannot unblock or freeze clicks.
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICK_TIMES.get(key);
        // A rejected click does not refresh the stored time. Clicks at 0, 300 and 600 ms return
        // false, true and false, because 600 is measured from 0.
        if (last != null && now - last < MIN_CLICK_INTERVAL_MS) {
            return true;
        }
        LAST_CLICK_TIMES.put(key, now);
        return false;
    }

    /**
     * 点分十进制的 IPv4 地址，如 "192.168.1.20"。
     */
    public static boolean isValidIp(String ip) {
        // A null input returns false instead of throwing.
        return ip != null && IPV4.matcher(ip).matches();
    }

    /**
     * 本机第一个非回环的 IPv4 地址；没有时为 null。
     */
    public static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has no network interfaces.
            if (interfaces == null) {
                return null;
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The first match in the system's enumeration order wins, so with several
                    // active interfaces the result depends on that order. IPv6 addresses are
                    // skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignore) {
        }
        // Reached after a SocketException as well as when no address qualifies.
        return null;
    }

    public static String getLocalIpAddress() {
        return getLocalIp();
    }

    /**
     * 应用版本名（versionName），没有时为 ""。
     */
    public static String getVersionName() {
        PackageInfo info = SystemUtil.getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getClientVersion() {
        return getVersionName();
    }

    public static String getVerCode() {
        return SystemUtil.getVerCode();
    }

    public static String getTimeNow() {
        return SystemUtil.getTimeNow();
    }

    public static String getAppName() {
        return SystemUtil.getAppName();
    }

    /**
     * 设备首选的 CPU 架构，如 "arm64-v8a"、"x86"。
     */
    public static String getCpuAbi() {
        // SUPPORTED_ABIS is listed in order of preference. If it is empty, the older single
        // CPU_ABI value is used.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }
}
