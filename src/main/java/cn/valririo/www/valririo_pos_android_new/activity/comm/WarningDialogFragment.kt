/*
 * Creates a warning dialog from a layout, filling title and message from the arguments and the
 * button setup from fields. The setters must run before the view is created, since onCreateView
 * and onStart read those fields once; unlike arguments, the fields are not kept if the fragment is
 * recreated.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * Warning dialog: optional title, message, cancel and confirm. Confirm and cancel go to the
 * listeners of [BaseDialogFragment] and close the dialog.
 */
open class WarningDialogFragment : BaseDialogFragment() {
    private var confirmLabel: String? = null
    private var cancelHidden = false
    /**
     * Applied to the dialog in onStart, when the dialog object already exists.
     */
    private var outsideCancels = true

    fun setConfirmText(text: String) {
        confirmLabel = text
    }

    fun setHideCancel(hide: Boolean) {
        cancelHidden = hide
    }

    fun setCancelOnTouchOutside(cancel: Boolean) {
        outsideCancels = cancel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.customerDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_warning, container, false)
        val args = arguments
        val title = args?.getString(ARG_TITLE)
        val titleTv = view.findViewById<TextView>(R.id.warning_title_tv)
        // A null or empty title hides the title view entirely.
        if (title.isNullOrEmpty()) {
            titleTv.visibility = View.GONE
        } else {
            titleTv.text = title
        }
        // getInt yields 0 when the key is absent, so a dialog built with newInstance falls back to
        // the plain message string.
        val messageRes = args?.getInt(ARG_MESSAGE_RES) ?: 0
        view.findViewById<TextView>(R.id.warning_message_tv).text =
            if (messageRes != 0) getString(messageRes) else args?.getString(ARG_MESSAGE)
        val confirmTv = view.findViewById<TextView>(R.id.warning_confirm_tv)
        // Without a label the layout's own confirm text stays.
        confirmLabel?.let { confirmTv.text = it }
        val cancelTv = view.findViewById<TextView>(R.id.warning_cancel_tv)
        if (cancelHidden) {
            cancelTv.visibility = View.GONE
            // The separator line goes with the hidden cancel button, so confirm stands alone.
            view.findViewById<View>(R.id.warning_button_line).visibility = View.GONE
        }
        cancelTv.setOnClickListener { cancel() }
        confirmTv.setOnClickListener { confirm(null) }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(outsideCancels)
    }

    companion object {
        const val ARG_TITLE = "title"
        const val ARG_MESSAGE = "message"
        const val ARG_MESSAGE_RES = "message_res"

        @JvmStatic
        fun newInstance(title: String?, message: String?): WarningDialogFragment {
            val fragment = WarningDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
            }
            return fragment
        }

        /** Message only, no title. */
        @JvmStatic
        fun newMessageInstance(message: String?): WarningDialogFragment = newInstance(null, message)

        /**
         * Internal, so subclasses in the module, such as NetWarningDialogFragment, can build
         * message-only arguments from a resource.
         */
        internal fun messageResArgs(@StringRes messageRes: Int): Bundle =
            Bundle().apply { putInt(ARG_MESSAGE_RES, messageRes) }
    }
}
