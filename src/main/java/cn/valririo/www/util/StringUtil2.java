/*
 * Looks up string resources through the application instance, so callers need no Context, and
 * tidies text for display by trimming and normalising line breaks; it also tints a view's image or
 * background.
 */
package cn.valririo.www.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import cn.valririo.www.app.ManagerApp;

/**
 * 资源文字与显示文本。
 */
public class StringUtil2 {
    public static String getString(@StringRes int resId) {
        return ManagerApp.getInstance().getString(resId);
    }

    public static String getFormatString(@StringRes int resId, Object... args) {
        return ManagerApp.getInstance().getString(resId, args);
    }

    /**
     * 打印模板统一用 "\n" 换行。
     */
    public static String parseTemplate(String template) {
        // Only CR LF pairs become LF; a lone CR is kept.
        return template == null ? null : template.replace("\r\n", "\n");
    }

    /**
     * 商品名（含规格）去掉首尾空白。
     */
    public static StringBuilder formatProductName(StringBuilder name) {
        // Returns a new builder; the one passed in is left as it was.
        return new StringBuilder(name.toString().trim());
    }

    /**
     * 口味 / 属性名去掉首尾空白；null 为 ""。
     */
    public static String formatAttributeName(String name) {
        return toDisplayText(name);
    }

    /**
     * 要显示的文本：去掉首尾空白，null 为 ""。
     */
    public static String toDisplayText(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * 图片控件给图片着色，其他控件给背景着色。
     */
    public static void setTint(View view, @ColorInt int color) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(ColorStateList.valueOf(color));
        } else {
            // setTint acts on the view's background drawable itself, and a view with no background
            // is left as it is.
            Drawable background = view.getBackground();
            if (background != null) {
                background.setTint(color);
            }
        }
    }
}
