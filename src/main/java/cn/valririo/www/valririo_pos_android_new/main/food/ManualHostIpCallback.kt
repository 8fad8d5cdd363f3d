package cn.valririo.www.valririo_pos_android_new.main.food

import android.content.Intent
import app.kds2.BasePopupDialog

class ManualHostIpCallback(private val activity: MainFoodActivity) : BasePopupDialog.DialogCallback {
    /**
     * Only confirming opens the host IP input dialog; cancelling does nothing.
     */
    override fun onResult(data: Intent?) {
        activity.showHostIpDialog()
    }

    override fun onCancel() {}
}
