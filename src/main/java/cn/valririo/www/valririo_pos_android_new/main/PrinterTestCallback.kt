/*
 * Receives the connection test result on any thread and switches to the UI thread before touching
 * the fragment. A fragment that is no longer added is left alone. Otherwise the loading closes and
 * the result dialog opens.
 */
package cn.valririo.www.valririo_pos_android_new.main

import app.dialog.DevLinkTipDialog
import app.kds2.PrintJobHelper
import cn.valririo.www.util.UiThreadUtil

/**
 * 控制设备连接测试结果：关闭加载框，显示连接结果弹窗
 */
class PrinterTestCallback(private val fragment: SettingGeneralFragment) : PrintJobHelper.TestCallback {
    override fun onResult(connected: Boolean, errorMessage: String?) {
        UiThreadUtil.runOnUiThread {
            if (!fragment.isAdded) return@runOnUiThread
            fragment.dismissLoading()
            DevLinkTipDialog.create(fragment.context)?.show()
        }
    }
}
