/*
 * Restarts the app through ManagerApp.restart, whether the dialog is confirmed or cancelled.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import android.content.Intent
import cn.valririo.www.app.ManagerApp
import app.kds2.BasePopupDialog

class ManagerRestartCallback : BasePopupDialog.DialogCallback {
    override fun onResult(data: Intent?) { ManagerApp.restart() }
    override fun onCancel() { ManagerApp.restart() }
}
