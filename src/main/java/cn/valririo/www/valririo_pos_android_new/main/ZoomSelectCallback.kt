/*
 * On confirm, stores the chosen zoom, updates the zoom label if the fragment's view still exists,
 * and restarts the app so the zoom applies. zoomValue must be a plain integer string such as
 * "120", or toInt throws before anything is saved.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.content.Intent
import android.widget.TextView
import app.kds.KdsSettings
import app.kds2.BasePopupDialog
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * 界面缩放确认：保存缩放倍数并重启生效
 */
class ZoomSelectCallback(private val fragment: SettingGeneralFragment, private val zoomValue: String) : BasePopupDialog.DialogCallback {
    override fun onResult(intent: Intent?) {
        KdsSettings.setZoomValue(zoomValue.toInt())
        fragment.view?.findViewById<TextView>(R.id.zoom_value_tv)?.text = "$zoomValue%"
        ManagerApp.restart()
    }

    override fun onCancel() {}
}
