/*
 * Preset warning dialog: the message comes from the ui_net_error string resource and the cancel
 * button is hidden, leaving confirm alone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * "Network error" warning with one OK button.
 */
class NetWarningDialogFragment : WarningDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): NetWarningDialogFragment {
            val fragment = NetWarningDialogFragment()
            fragment.arguments = messageResArgs(R.string.ui_net_error)
            fragment.setHideCancel(true)
            return fragment
        }
    }
}
