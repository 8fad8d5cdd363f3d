/*
 * Shows a confirmation dialog for wiping locally stored orders. Cancel forwards a null result and
 * closes. The clear button needs two presses close together before it calls
 * LocalOrderStore.clearAll, posts an event on the bus and closes.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import app.kds2.BasePopupDialog
import app.kds2.TypeCode
import store.LocalOrderStore
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.valririo_pos_android_new.databinding.DialogControlOkFunListBinding
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * “清空本地单据”弹窗：首次点击提示，再次点击后清空。
 */
class ClearLocalOrderDialog(context: Context?) : BasePopupDialog(context, R.style.customerDialog) {
    private lateinit var binding: DialogControlOkFunListBinding
    private var lastClearPressTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogControlOkFunListBinding.inflate(layoutInflater)
        setContentView(binding!!.getRoot())
        adjustWindow(this)
        // Posting defers the focus request until the button is laid out, so the dialog opens with
        // cancel, not clear, focused.
        binding.cancelBtn.post {
            binding.cancelBtn.requestFocus()
        }

        binding.cancelBtn.setOnClickListener { v: View? ->
            forwardIntent(null)
            dismiss()
        }

        binding.clearBtn.setOnClickListener { v: View? ->
            clearLocalOrders()
        }
    }

    private fun clearLocalOrders() {
        val currentTime = System.currentTimeMillis()
        // The first press, or any press more than 2000 ms after the last prompt, only shows a
        // prompt. A second press within that window clears. lastClearPressTime starts at 0, so the
        // first press always prompts.
        if (currentTime - lastClearPressTime > 2000) {
            showMessageText("再按一次清空本地单据")
            lastClearPressTime = System.currentTimeMillis()
        } else {
            // The store is emptied before the bus event is posted, so anything reacting to the
            // event already sees no local orders.
            LocalOrderStore.clearAll()
            showMessageText("已清空本地单据")
            BusProvider.getInstance().post(TypeCode(8883))
            dismiss()
        }
    }

    companion object {
        fun create(context: Context?): ClearLocalOrderDialog? {
            // With no context this returns null instead of building a dialog, so callers must
            // handle a null result.
            if (context == null) {
                return null
            }

            return ClearLocalOrderDialog(context)
        }
    }
}
