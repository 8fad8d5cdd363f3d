/*
 * Runs a settings screen whose side menu swaps one fragment at a time into content_ll. Every menu
 * switch and the back action first ask each saving fragment to persist, and any false result
 * blocks the action. KdsRuntimeState.openHostClient decides which menu entries are hidden and
 * which one is selected first. The first selection is made 150 ms after setupViews by simulating a
 * click, so it goes through the same save check. Otto subscriptions react to init and process
 * events.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils

import cn.valririo.www.otto.InitEvent
import cn.valririo.www.valririo_pos_android_new.activity.setting.AI
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.databinding.ActivitySettingV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.BaseSettingActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.food.SettingMachineTypeFragment

import app.kds.KdsRuntimeState
import app.kds2.AppFlags
import app.kds2.TypeCode

import com.squareup.otto.Subscribe

import ai.AiUtils

import config.CategoryConfig

import startup.InitHelper

/**
 * <p>class описание：设置页面
 */
class SettingActivity : BaseSettingActivity() {
    /**
     * Assigned in onCreate before afterSetContentView, so code reached from there can use it.
     */
    private lateinit var binding: ActivitySettingV2Binding

    /**
     * Each fragment is created once with the activity, and the same instance is passed to
     * replaceFragment on every switch.
     */
    private val generalFragment = SettingGeneralFragment()
    private val operateModelFragment = SettingOperateModelFragment()
    private val machineTypeFragment = SettingMachineTypeFragment()
    private val aiFragment = AI()
    private val scaleFragment = SettingScaleFragment()
    private val otherFragment = SettingOtherFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingV2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        afterSetContentView()
    }

    override fun setupViews(): Boolean {
        binding.backBtn.setOnClickListener {
            onBackPressed()
        }

        binding.generalSettingsTv.setOnClickListener {
            switchMenu(binding.generalSettingsTv, generalFragment)
        }

        binding.operateModelSettingsTv.setOnClickListener {
            // processType 为 4 时操作模式已固定，不可切换
            if (KdsRuntimeState.processType != 4) {
                switchMenu(binding.operateModelSettingsTv, operateModelFragment)
            } else {
                showToast("已固定操作模式")
            }
        }

        binding.machineTypeSettingsTv.setOnClickListener {
            switchMenu(binding.machineTypeSettingsTv, machineTypeFragment)
        }

        // One menu entry serves two pages: the other-settings page only when isOtherModelEnabled
        // is true, and the scale page otherwise.
        binding.otherSettingsTv.setOnClickListener {
            if (isOtherModelEnabled()) {
                switchMenu(binding.otherSettingsTv, otherFragment)
            } else {
                switchMenu(binding.otherSettingsTv, scaleFragment)
            }
        }

        binding.aiSettingsTv.setOnClickListener {
            // When the service is unavailable, only a toast is shown and the highlighted menu and
            // content stay as they were.
            if (AiUtils.isAiServiceAvailable()) {
                switchMenu(binding.aiSettingsTv, aiFragment)
            } else {
                showToast(getString(R.string.ai_service_not_available))
            }
        }

        // Posting on menuLl defers the selection and the menu animation by 150 ms.
        binding.menuLl.postDelayed({
            selectDefaultMenu()
        }, 150)

        // Host-client mode hides the other-settings and AI entries; otherwise the machine-type
        // entry is hidden, matching the default that selectDefaultMenu picks.
        if (KdsRuntimeState.openHostClient) {
            binding?.otherSettingsTv?.visibility = View.GONE
            binding?.aiSettingsTv?.visibility = View.GONE
        } else {
            binding?.machineTypeSettingsTv?.visibility = View.GONE
        }
        return super.setupViews()
    }

    /**
     * 选中默认菜单，并执行菜单动画
     */
    private fun selectDefaultMenu() {
        binding.menuLl.visibility = View.VISIBLE
        if (KdsRuntimeState.openHostClient) {
            // performClick routes through the click listener, so switchMenu and its save check run
            // as for a real tap.
            binding.machineTypeSettingsTv.performClick()
        } else {
            binding.generalSettingsTv.performClick()
        }

        val anim = AnimationUtils.loadAnimation(context, R.anim.setting_mune_scale_right)
        binding.menuLl.startAnimation(anim)
    }

    /**
     * 判断是否所有的设置项都已经保存了，才允许切换菜单或者关闭页面
     */
    private fun allMenusReady(): Boolean {
        // Because && short-circuits, the first fragment returning false stops the rest from
        // saving. For example, if operateModelFragment returns false, the machine-type, scale and
        // other fragments are not saved.
        val canSwitchMenu = generalFragment.saveSettings()
                && operateModelFragment.saveSettings()
                && machineTypeFragment.saveSettings()
                && scaleFragment.saveSettings()
                && otherFragment.saveSettings()

        return canSwitchMenu
    }

    /**
     * 切换菜单，同时切换内容区域的Fragment
     */
    private fun switchMenu(currentMenuTv: View, fragment: BaseFragment) {
        // A failed save leaves both the menu highlight and the content fragment unchanged.
        if (!allMenusReady()) {
            return
        }

        // Clearing every entry before activating the current one keeps exactly one entry
        // highlighted.
        binding?.generalSettingsTv?.isActivated = false
        binding?.operateModelSettingsTv?.isActivated = false
        binding?.machineTypeSettingsTv?.isActivated = false
        binding?.aiSettingsTv?.isActivated = false
        binding?.otherSettingsTv?.isActivated = false
        currentMenuTv.isActivated = true

        replaceFragment(R.id.content_ll, fragment)
    }


    override fun onBackPressed() {
        if (!allMenusReady()) {
            return
        }

        // Message 10021 is sent only if AppFlags.handler is non-null, and the page then closes.
        AppFlags.handler?.sendEmptyMessage(10021)
        closePage()
    }

    @Subscribe
    fun onInitEvent(event: InitEvent) {
        // Only type 0 triggers InitHelper.handleInit; other types are ignored.
        if (event.type == 0) {
            InitHelper.handleInit()
        }
    }

    @Subscribe
    fun onProcessEvent(event: TypeCode) {
        // Only type 6663 calls onProcessSwitched.
        if (event.type == 6663) {
            onProcessSwitched()
        }
    }

    private fun isOtherModelEnabled(): Boolean {
        // Both flags supported gives false, so the other-settings entry opens the scale page.
        return CategoryConfig.isOtherSettingsSupported()
            && !CategoryConfig.isScaleSupported()
    }
}
