package cn.valririo.www.valririo_pos_android_new.activity.comm

import androidx.annotation.StringRes
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity

/**
 * Warning dialog with a message from a string resource; with a single button it shows confirm only.
 */
class SimpleWarningDialogFragment : WarningDialogFragment() {

    fun setSingleButton(single: Boolean) = setHideCancel(single)

    fun showDialog(activity: BaseActivity) = show(activity)

    companion object {
        @JvmStatic
        fun newInstance(@StringRes messageRes: Int): SimpleWarningDialogFragment {
            val fragment = SimpleWarningDialogFragment()
            fragment.arguments = messageResArgs(messageRes)
            return fragment
        }
    }
}
