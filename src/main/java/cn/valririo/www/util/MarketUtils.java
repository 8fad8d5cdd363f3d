package cn.valririo.www.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 应用市场。
 */
public class MarketUtils {
    /**
     * 打开应用市场中本应用的页面；设备上没有应用市场时不做任何事。
     */
    public static void openAppMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
