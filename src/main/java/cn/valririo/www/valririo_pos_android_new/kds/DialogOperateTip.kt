/*
 * A two-button tip dialog whose views are all looked up once in init, so every setter can run
 * before show. The five message aliases all write the same message TextView. setShowCancelButton
 * hides the cancel button together with its divider line. Both companion factories simply
 * construct a new dialog.
 */
package cn.valririo.www.valririo_pos_android_new.kds

import android.content.Context
import android.view.View
import android.widget.TextView
import app.kds2.BasePopupDialog
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * 操作提示弹窗：标题、提示内容、取消与确定。确定回调 onResult，取消回调 onCancel，随后关闭。
 */
class DialogOperateTip(context: Context?) : BasePopupDialog(context, R.style.customerDialog) {

    private val titleTv: TextView
    private val messageTv: TextView
    private val cancelTv: TextView
    private val confirmTv: TextView
    private val buttonLine: View

    init {
        setContentView(R.layout.dialog_operate_tip)
        titleTv = findViewById(R.id.tip_title_tv)
        messageTv = findViewById(R.id.tip_message_tv)
        cancelTv = findViewById(R.id.tip_cancel_tv)
        confirmTv = findViewById(R.id.tip_confirm_tv)
        buttonLine = findViewById(R.id.tip_button_line)
        cancelTv.setOnClickListener {
            // The cancel callback runs before dismiss, while the dialog is still open.
            cancelCallback()
            dismiss()
        }
        confirmTv.setOnClickListener {
            // Confirm forwards a null intent, so this dialog returns no data; it closes after
            // either button.
            forwardIntent(null)
            dismiss()
        }
    }

    /** Same slot as [setCallback]. */
    fun setOnConfirmListener(callback: BasePopupDialog.DialogCallback?) = setCallback(callback)

    fun setMessage(message: String?) {
        messageTv.text = message
    }

    fun setMessageText(message: String?) = setMessage(message)

    fun setTipText(message: String?) = setMessage(message)

    fun setContentText(message: String?) = setMessage(message)

    fun setContent(message: String?) = setMessage(message)

    fun setTipMessage(message: String?) = setMessage(message)

    fun setTitleText(title: String?) {
        titleTv.text = title
    }

    fun setConfirmText(text: String?) {
        confirmTv.text = text
    }

    fun setShowCancelButton(show: Boolean) {
        // GONE takes the cancel button and divider out of the layout instead of leaving a blank
        // gap.
        val visibility = if (show) View.VISIBLE else View.GONE
        cancelTv.visibility = visibility
        buttonLine.visibility = visibility
    }

    companion object {
        @JvmStatic
        fun newInstance(context: Context?): DialogOperateTip = DialogOperateTip(context)

        @JvmStatic
        fun create(context: Context?): DialogOperateTip = newInstance(context)
    }
}
