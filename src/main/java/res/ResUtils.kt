/*
 * Reads strings and colours with ManagerApp.getInstance() as the context, resolves theme colour
 * attributes, converts dp to pixels and opens the help page of a screen.
 */
package res

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import cn.valririo.www.app.ManagerApp

/** Reads the app's resources. */
object ResUtils {
    @JvmStatic
    fun getString(@StringRes resId: Int): String = ManagerApp.getInstance().getString(resId)

    @JvmStatic
    fun getColor(@ColorRes resId: Int): Int = ContextCompat.getColor(ManagerApp.getInstance(), resId)

    /** The colour that the theme of [context] gives the attribute [attr]. */
    @JvmStatic
    fun getAttrColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        // Passing true follows references, so an attribute that points at a colour resource yields
        // that resource's id.
        context.theme.resolveAttribute(attr, value, true)
        // With a resource id the colour is loaded from it; otherwise value.data is returned as the
        // raw colour, which stays 0 when the theme does not define the attribute.
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    /**
     * Adding 0.5 before truncating rounds to nearest: at density 2.625, 10 dp gives 26.25 + 0.5 =
     * 26.75, which becomes 26.
     */
    @JvmStatic
    fun dp2px(dp: Int): Int =
        (dp * ManagerApp.getInstance().resources.displayMetrics.density + 0.5f).toInt()

    /** Opens the cloud help page of [activity]'s screen in the web container. */
    @JvmStatic
    fun openHelp(activity: android.app.Activity) {
        val intent = android.content.Intent(activity, cn.valririo.www.valririo_pos_android_new.activity.comm.CommWebActivity::class.java)
        // The page path is help/ plus the activity's simple class name, so renaming that class
        // changes which page opens.
        intent.putExtra("args_url", api.PayConstants.buildUrl("help/" + activity.javaClass.simpleName))
        intent.putExtra("args_title", activity.getString(cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R.string.ui_help))
        activity.startActivity(intent)
    }
}
