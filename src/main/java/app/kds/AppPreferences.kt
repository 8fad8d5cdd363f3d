package app.kds

import android.content.Context
import android.content.SharedPreferences
import cn.valririo.www.app.ManagerApp

/**
 * The app's option preferences ("valririo.options", the file that the settings backup saves): the
 * option flag, the face-capture size and the face recognitions left.
 */
object AppPreferences {
    private val prefs: SharedPreferences
        get() = ManagerApp.getInstance().getSharedPreferences("valririo.options", Context.MODE_PRIVATE)

    /** Whether the options were loaded from the cloud; cleared by a settings reset. */
    @JvmStatic
    fun setOptionFlag(value: Boolean) = prefs.edit().putBoolean("OptionFlag", value).apply()

    @JvmStatic
    fun getTargetWidth(defaultValue: String): Int = number("TargetWidth", defaultValue)

    @JvmStatic
    fun getTargetHeight(defaultValue: String): Int = number("TargetHeight", defaultValue)

    /** Smallest face width on the picture, e.g. "20%". */
    @JvmStatic
    fun getWidthPercentage(): String = prefs.getString("FaceWidthPercentage", "20%") ?: "20%"

    @JvmStatic
    fun setRecognitionRemainingTimes(times: Int) = prefs.edit().putInt("ImageRecognitionRemainingTimes", times).apply()

    @JvmStatic
    fun getRemainingRecognitionTimes(): Int = prefs.getInt("ImageRecognitionRemainingTimes", 0)

    private fun number(key: String, defaultValue: String): Int =
        (prefs.getString(key, defaultValue) ?: defaultValue).toIntOrNull() ?: defaultValue.toInt()
}
