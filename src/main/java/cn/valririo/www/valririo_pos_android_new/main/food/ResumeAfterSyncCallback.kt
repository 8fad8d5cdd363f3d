package cn.valririo.www.valririo_pos_android_new.main.food

import android.content.Intent
import app.kds2.BasePopupDialog

class ResumeAfterSyncCallback(private val activity: MainFoodActivity) : BasePopupDialog.DialogCallback {
    /**
     * Only confirming refreshes the orders; cancelling does nothing.
     */
    override fun onResult(data: Intent?) {
        activity.showHostIpDialog()
    }

    override fun onCancel() {}
}
