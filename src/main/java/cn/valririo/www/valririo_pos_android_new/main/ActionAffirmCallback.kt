/*
 * Confirmation callback for log upload: confirm calls uploadLog only when the fragment's activity
 * is a BaseSettingActivity; cancel does nothing.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.content.Intent
import app.kds2.BasePopupDialog
import cn.valririo.www.valririo_pos_android_new.kds.BaseSettingActivity

/**
 * 操作确认（上传日志）：由设置页面上传日志
 */
class ActionAffirmCallback(private val fragment: SettingGeneralFragment) : BasePopupDialog.DialogCallback {
    override fun onResult(intent: Intent?) {
        (fragment.activity as? BaseSettingActivity)?.uploadLog()
    }

    override fun onCancel() {}
}
