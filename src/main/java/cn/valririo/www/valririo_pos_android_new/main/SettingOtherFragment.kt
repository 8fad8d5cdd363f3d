/*
 * Shows two checkboxes for order time and dish subtotal, filled from KdsRuntimeState each time the
 * view is created. saveSettings writes them back to KdsRuntimeState and persists them through
 * KdsSettings. viewCreated tracks whether the binding belongs to a live view, so saveSettings can
 * be called before the view exists or after it is destroyed.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.databinding.FragmentSettingOtherBinding

import app.kds.KdsRuntimeState
import app.kds.KdsSettings

class SettingOtherFragment : BaseFragment() {
    private lateinit var binding: FragmentSettingOtherBinding
    /**
     * True only between onViewCreated and onDestroyView.
     */
    private var viewCreated = false


    /**
     * Always returns true; with no live view it writes nothing.
     */
    fun saveSettings(): Boolean {
        if (!viewCreated) {
            return true
        }

        KdsRuntimeState.showOrderTime = binding.showOrderTimeCb.isChecked
        KdsRuntimeState.showDishSubtotal = binding.showDishSubtotalCb.isChecked

        // Persists the values just stored in runtime state, so the two always match.
        KdsSettings.setKdsV2ShowOrderTime(KdsRuntimeState.showOrderTime)
                KdsSettings.setKdsV2ShowDishSubtotal(KdsRuntimeState.showDishSubtotal)

        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentSettingOtherBinding.inflate(layoutInflater)
        rootView = binding.root

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true

        // Recreating the view restores the checkboxes from the current runtime state.
        binding.showOrderTimeCb.isChecked = KdsRuntimeState.showOrderTime
        binding.showDishSubtotalCb.isChecked = KdsRuntimeState.showDishSubtotal
    }
}
