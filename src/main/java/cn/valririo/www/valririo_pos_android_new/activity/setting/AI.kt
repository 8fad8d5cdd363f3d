/*
 * Settings page for AI: it shows whether the AI service is available and lets the user pick manual
 * AI produce type 1 or 2. A click saves the type to KdsSettings at once. refresh then marks the
 * matching option as activated by reading the stored value back. The availability text is read
 * only once, when the view is created.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import ai.AiUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.kds.KdsSettings
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * 设置 - AI：AI 服务状态与手动 AI 制单方式（点击即保存）
 */
class AI : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Kept in rootView so refresh can find the option views later.
        rootView = inflater.inflate(R.layout.fragment_setting_ai, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.ai_state_tv).text =
            if (AiUtils.isAiServiceAvailable()) "AI服务可用" else getString(R.string.ai_service_not_available)
        view.findViewById<View>(R.id.manual_ai_produce_type1_tv).setOnClickListener { setManualType(1) }
        view.findViewById<View>(R.id.manual_ai_produce_type2_tv).setOnClickListener { setManualType(2) }
        // Shows the saved type on opening; a stored value other than 1 or 2 leaves both options
        // unmarked.
        refresh()
    }

    private fun setManualType(type: Int) {
        KdsSettings.setManualAiProduceType(type)
        refresh()
    }

    private fun refresh() {
        // The value is read back from KdsSettings rather than taken from the click, so the marks
        // show what was actually stored.
        rootView.findViewById<View>(R.id.manual_ai_produce_type1_tv).isActivated = KdsSettings.getManualAiProduceType() == 1
        rootView.findViewById<View>(R.id.manual_ai_produce_type2_tv).isActivated = KdsSettings.getManualAiProduceType() == 2
    }
}
