/*
 * Shows a confirmation dialog whose message embeds the caller's action text, and passes a
 * confirmed result's Intent on to the caller's AffirmCallback, while cancelling reports nothing
 * back to the caller.
 */
package app.kds2

import android.content.Context
import android.content.Intent
import cn.valririo.www.mo.kds.AffirmCallback
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * 确认弹窗辅助对象。
 */
object AffirmDialogs {

    /**
     * 显示一个确认弹窗，用户确认后回调。
     *
     * @param context 当前 Activity context
     * @param affirmStr 描述用户正在进行的操作文本
     * @param affirmCallback 用户确认结果回调
     */
    fun showAffirm(context: Context, affirmStr: String, affirmCallback: AffirmCallback) {
        val dialog = DialogOperateTip.newInstance(context)
        dialog.show()
        // The listener wraps the caller's callback, so only a result reaches it; the data Intent
        // may be null and is forwarded as is.
        dialog.setCallback(AffirmResultListener(affirmCallback))
        dialog.setMessage(context.getString(R.string.action_affirm, affirmStr))
    }

    /**
     * {@link DialogOperateTip} 的内部结果监听。
     */
    private class AffirmResultListener(
        private val callback: AffirmCallback
    ) : BasePopupDialog.DialogCallback {

        override fun onResult(data: Intent?) {
            callback.onAffirmed(data)
        }

        /**
         * The caller gets no call here, so a cancel looks the same as no answer.
         */
        override fun onCancel() {
            // 无需额外处理
        }
    }
}
