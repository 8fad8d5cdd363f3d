/*
 * Shows a loading dialog that cannot be cancelled by the user and closes itself when a matching
 * LoadingEvent arrives on the shared Otto bus. It registers in onCreate and unregisters in
 * onDestroy, so it only hears events while it exists; newInstance and create both put the tag and
 * text into the arguments, which survive recreation.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import com.squareup.otto.Subscribe

/**
 * Loading dialog bound to a tag: shows its text and stays on the bus while it lives; a
 * [LoadingEvent] with the same tag closes it (status 1 ok; status 2 fail shows the event's message
 * first).
 */
class LoadingDialog : BaseDialogFragment() {
    /**
     * Guards unregister, which Otto rejects for an object that is not registered.
     */
    private var registered = false

    private val loadingTag: String?
        get() = arguments?.getString(ARG_TAG)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.customerDialog)
        // Back and outside taps cannot close it, so only a matching event or an explicit dismiss
        // does.
        isCancelable = false
        BusProvider.getInstance().register(this)
        registered = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_loading, container, false)
        val text = arguments?.getString(ARG_TEXT)
        // Null or empty text keeps whatever the layout shows.
        if (!TextUtils.isEmpty(text)) {
            view.findViewById<TextView>(R.id.loading_tv).text = text
        }
        return view
    }

    override fun onDestroy() {
        if (registered) {
            registered = false
            BusProvider.getInstance().unregister(this)
        }
        super.onDestroy()
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // TextUtils.equals treats two nulls as equal, so a dialog made with a null tag reacts to
        // events whose tag is null.
        if (!TextUtils.equals(event.tag, loadingTag)) {
            return
        }
        // Any status other than 1 or 2 is ignored and the dialog stays up.
        when (event.status) {
            1 -> dismissAllowingStateLoss()
            2 -> {
                if (!TextUtils.isEmpty(event.msg)) {
                    ManagerApp.getInstance().showTextToast(event.msg, Toast.LENGTH_SHORT)
                }
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        private const val ARG_TAG = "tag"
        private const val ARG_TEXT = "text"

        @JvmStatic
        fun newInstance(tag: String?, text: String?): LoadingDialog {
            val dialog = LoadingDialog()
            dialog.arguments = Bundle().apply {
                putString(ARG_TAG, tag)
                putString(ARG_TEXT, text)
            }
            return dialog
        }

        @JvmStatic
        fun create(tag: String?, text: String?): LoadingDialog = newInstance(tag, text)
    }
}
