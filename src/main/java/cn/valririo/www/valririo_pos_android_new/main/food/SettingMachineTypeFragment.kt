/*
 * Shows this device's sync role from KdsSettings, a check box for the host/client switch, and two
 * order source choices, each a view that is activated while it is selected. A tap only changes
 * orderSourceMode. Nothing is written back until saveSettings runs, which stores the check box
 * state and that mode. Between onDestroyView and the next onViewCreated, saveSettings writes
 * nothing.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import app.kds.KdsSettings
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * 设置 - 主分机设置：本机角色、主分机开关、订单来源（1 收银机，0 云端外卖）
 */
class SettingMachineTypeFragment : BaseFragment() {
    /**
     * True from onViewCreated until onDestroyView. saveSettings checks it so it never reads a
     * check box from a view that is gone.
     */
    private var viewCreated = false
    /**
     * The choice shown on screen but not yet saved. The click handlers set only 1 or 0, while the
     * first value comes from KdsSettings as stored.
     */
    private var orderSourceMode = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_setting_machine_type, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        view.findViewById<TextView>(R.id.lan_role_tv).text = KdsSettings.getLanSyncRole()
        view.findViewById<CheckBox>(R.id.open_host_client_cb).isChecked = KdsSettings.isOpenHostClientSetting()
        // Load the stored mode and paint it before any tap, so the saved choice is highlighted
        // when the page opens.
        orderSourceMode = KdsSettings.getFoodOrderSourceMode()
        refreshOrderSource()
        view.findViewById<View>(R.id.order_source_pos_tv).setOnClickListener {
            orderSourceMode = 1
            refreshOrderSource()
        }
        view.findViewById<View>(R.id.order_source_cloud_tv).setOnClickListener {
            orderSourceMode = 0
            refreshOrderSource()
        }
    }

    private fun refreshOrderSource() {
        // When the mode is 1 or 0, exactly one of the two views is activated; any other stored
        // value activates neither.
        rootView.findViewById<View>(R.id.order_source_pos_tv).isActivated = orderSourceMode == 1
        rootView.findViewById<View>(R.id.order_source_cloud_tv).isActivated = orderSourceMode == 0
    }

    fun saveSettings(): Boolean {
        // Reports success without saving when no view exists, so a caller sees true either way.
        if (!viewCreated) return true
        KdsSettings.setOpenHostClientSetting(rootView.findViewById<CheckBox>(R.id.open_host_client_cb).isChecked)
        KdsSettings.setFoodOrderSourceMode(orderSourceMode)
        return true
    }
}
