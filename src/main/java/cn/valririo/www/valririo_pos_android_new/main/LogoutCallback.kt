/*
 * On confirm, posts TypeCode 6662 on the shared Otto bus before finishing the fragment's activity;
 * a detached fragment only posts the event. Cancel does nothing.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.content.Intent
import app.kds2.BasePopupDialog
import app.kds2.TypeCode
import cn.valririo.www.otto.BusProvider

/**
 * 注销确认：通知主页面交班并注销（TypeCode 6662），关闭设置页面
 */
class LogoutCallback(private val fragment: SettingGeneralFragment) : BasePopupDialog.DialogCallback {
    override fun onResult(intent: Intent?) {
        BusProvider.getInstance().post(TypeCode(6662))
        fragment.activity?.finish()
    }

    override fun onCancel() {}
}
