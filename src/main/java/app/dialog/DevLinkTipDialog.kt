/*
 * Shows a one-button result dialog whose icon state, message and help text all follow
 * AppFlags.devLinkMade, which is read once when onCreate runs. The factory returns null instead of
 * a dialog when no context is given, so callers must handle a missing dialog.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import cn.valririo.www.valririo_pos_android_new.databinding.DialogMakeDevLinkTipBinding
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import app.kds2.AppFlags
import app.kds2.BasePopupDialog

class DevLinkTipDialog(context: Context) : BasePopupDialog(context, R.style.customerDialog) {

    companion object Factory {
        fun create(context: Context?): DevLinkTipDialog? {
            if (context == null) {
                return null
            }
            return DevLinkTipDialog(context)
        }
    }

    private lateinit var binding: DialogMakeDevLinkTipBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogMakeDevLinkTipBinding.inflate(layoutInflater)
        setContentView(binding.root)

        adjustWindow(this)

        // The activated state lets the icon's drawable show success when the flag is true and
        // error when it is false.
        binding.statusIv.isActivated = AppFlags.devLinkMade

        if (AppFlags.devLinkMade) {
            binding.messageTv.text = context.getString(R.string.make_dev_link_success)
            binding.helpTv.visibility = View.GONE
        } else {
            binding.messageTv.text = context.getString(R.string.make_dev_link_error)
            binding.helpTv.visibility = View.VISIBLE
            binding.helpTv.text = context.getString(R.string.make_dev_link_error_help)
        }

        binding.confirmBtn.setOnClickListener {
            dismiss()
        }
    }
}
