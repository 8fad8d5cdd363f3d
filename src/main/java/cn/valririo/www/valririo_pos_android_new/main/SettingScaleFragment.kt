/*
 * Edits the scale type and the kg-to-jin option in memory and writes them to KdsSettings only when
 * saveSettings is called. The type is the index of the tapped option view in typeViews, and
 * refreshScaleType marks just that view as activated. viewCreated tracks whether the views exist,
 * so saving before onViewCreated or after onDestroyView writes nothing.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import app.kds.KdsSettings
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * 设置 - 电子秤：类型（0 不使用，1 串口，2 蓝牙）与重量单位（kg→斤）
 */
class SettingScaleFragment : BaseFragment() {
    private var viewCreated = false
    private var scaleType = 0
    /**
     * The index of each id is the value that gets stored, so reordering this array changes what is
     * saved.
     */
    private val typeViews = intArrayOf(R.id.scale_type_none_tv, R.id.scale_type_serial_tv, R.id.scale_type_bluetooth_tv)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_setting_scale, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        scaleType = KdsSettings.getScaleType()
        view.findViewById<CheckBox>(R.id.scale_kg_to_jin_cb).isChecked = KdsSettings.isScaleValueKgToJin()
        typeViews.forEachIndexed { type, id ->
            view.findViewById<View>(id).setOnClickListener {
                scaleType = type
                refreshScaleType()
            }
        }
        refreshScaleType()
    }

    private fun refreshScaleType() {
        typeViews.forEachIndexed { type, id -> rootView.findViewById<View>(id).isActivated = scaleType == type }
    }

    fun saveSettings(): Boolean {
        // Returns true even when nothing is written, leaving the stored settings as they were.
        if (!viewCreated) return true
        KdsSettings.setScaleType(scaleType)
        KdsSettings.setScaleValueKgToJin(rootView.findViewById<CheckBox>(R.id.scale_kg_to_jin_cb).isChecked)
        return true
    }
}
