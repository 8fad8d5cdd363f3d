/*
 * Presents a settings screen whose rows, switches and checkboxes mirror values held in
 * KdsSettings, AppConfig and KdsRuntimeState. onViewCreated fills every control from the stored
 * settings and then wires the click listeners. The row choices and switches write to KdsSettings
 * as soon as they are clicked, then re-run their refresh method, which recomputes isActivated and
 * visibility from the stored value. The checkboxes and the smart TV IP field are written only when
 * saveSettings is called. Visibility depends on the operate model string, the process type and
 * KdsRuntimeState.openHostClient together, so the order of the refresh calls decides which rule
 * wins.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.databinding.FragmentSettingOperateModelBinding
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.util.ClickUtil
import tv.TvLinkManager
import tv.TvLinkTestCallback
import config.AppConfig
import app.kds.KdsRuntimeState
import app.kds.KdsSettings

class SettingOperateModelFragment : BaseFragment() {
    private lateinit var binding: FragmentSettingOperateModelBinding
    /**
     * Set in onViewCreated and cleared in onDestroyView. saveSettings checks it so that it never
     * reads the lateinit binding before the first inflate, which would throw, and never reads
     * views from a destroyed layout.
     */
    private var viewCreated = false
    /**
     * Emptied together with the view in onDestroyView through clearViewCache.
     */
    val viewCache = mutableMapOf<Int, View>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding root also becomes the BaseFragment rootView, which ButterKnife then binds
        // against.
        binding = FragmentSettingOperateModelBinding.inflate(layoutInflater)
        rootView = binding.root
        ButterKnife.bind(this, rootView)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
        clearViewCache()
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true

        // For process type 3, the product-mode row and the order-host row are hidden before any
        // refresh runs. refreshOperateModelViews never sets either row back to VISIBLE, so both
        // stay hidden.
        if (KdsSettings.getProcessType() == 3) {
            binding.llSettingProductOperateModel.visibility = View.GONE
            binding.llSettingOrderHost.visibility = View.GONE
        }

        refreshOperateModelViews()
        binding.llSettingWholeOrderOperateModel.setOnClickListener { view ->
            onWholeOrderModeClick(view)
        }
        binding.llSettingProductOperateModel.setOnClickListener { view ->
            onDishModeClick(view)
        }
        refreshDishShowTypeViews()
        binding.llSettingOneCol.setOnClickListener { view ->
            onDishShowTypeOneClick(view)
        }
        binding.llSettingTwoCol.setOnClickListener { view ->
            onDishShowTypeTwoClick(view)
        }
        binding.llSettingThreeCol.setOnClickListener { view ->
            onDishShowTypeThreeClick(view)
        }
        refreshOrderShowTypeViews()
        binding.llDishFinishTypeOrder.setOnClickListener { view ->
            onOrderShowTypeOneClick(view)
        }
        binding.llDishFinishTypeDish.setOnClickListener { view ->
            onOrderShowTypeTwoClick(view)
        }
        binding.llDishFinishTypeNone.setOnClickListener { view ->
            onOrderShowTypeThreeClick(view)
        }
        // refreshDishFinishTypeViews drives the llOrderListRhs rows from getOrderShowType. The
        // llDishFinishType rows above are driven by refreshOrderShowTypeViews from
        // getDishFinishType, so the method names and the settings they touch cross over.
        refreshDishFinishTypeViews()
        binding.llOrderListRhsOrder.setOnClickListener { view ->
            onDishFinishTypeOneClick(view)
        }
        binding.llOrderListRhsDish.setOnClickListener { view ->
            onDishFinishTypeTwoClick(view)
        }
        // The checkboxes are filled here but are written back only in saveSettings. If the screen
        // is left without that call, their changes are not stored.
        binding.cbSettingOrderMerge.isChecked = KdsSettings.isProductMergeInOrder()
        binding.cbSettingProductMerge.isChecked = KdsSettings.isTheSameProductMerge()
        binding.etSmartTvIp.setText(AppConfig.smartTvIp)
        binding.cbSettingOrderMustScan.isChecked = KdsSettings.isNeedScanCompleteProduct()
        binding.cbSettingProductScanConfirm.isChecked = KdsSettings.isNeedConfirmWhenScanCompleteProduct()
        binding.cbSettingShowPartFinish.isChecked = KdsSettings.isV2EnablePartFinish()
        binding.cbSettingCompleteProcessCountdown.isChecked = KdsSettings.isV2CompleteProcessCountdown()
        // The switch handlers negate each switch's isActivated, so this call must run first to
        // make isActivated equal the stored value. It also runs after refreshOperateModelViews, so
        // its llSettingSmartTv visibility replaces the GONE that method sets for a host client.
        refreshSwitchViews()
        binding.brightTvCallSwitch.setOnClickListener { view ->
            onToggleOptionThreeClick(view)
        }
        binding.brightTvFilterTakeOutSwitch.setOnClickListener { view ->
            onToggleOptionFourClick(view)
        }
        binding.btnTestTvLink.setOnClickListener { view ->
            onTestTvLinkClick(view)
        }
        binding.wxNotificationSwitch.setOnClickListener { view ->
            onToggleOptionOneClick(view)
        }
        binding.takeOutDinnerSwitch.setOnClickListener { view ->
            onToggleOptionTwoClick(view)
        }
        binding.cbSettingWaitTimeCalculateByTime.isChecked = KdsSettings.isWaitTimeCalculateByOrderDatetime()
        // In process type 2 without a host client, the five groups are disabled recursively. This
        // happens after the listeners are attached, and none of the refresh methods re-enables
        // them.
        if (KdsSettings.getProcessType() == 2) {
            if (!KdsRuntimeState.openHostClient) {
                setViewGroupEnabledRecursive(binding.operateModelLl, false)
                setViewGroupEnabledRecursive(binding.orderShowTypeLl, false)
                setViewGroupEnabledRecursive(binding.dishShowTypeLl, false)
                setViewGroupEnabledRecursive(binding.dishFinishTypeLl, false)
                setViewGroupEnabledRecursive(binding.productMergeInOrderLl, false)
            }
        }
    }

    /**
     * Returns false only when the IP field is non-empty and fails ClickUtil.isValidIp; in that
     * case it shows a toast and writes nothing. An empty field passes and is stored as an empty
     * string. Otherwise the IP and all seven checkbox values are written and true is returned.
     * Before the view exists, it returns true without writing anything.
     */
    fun saveSettings(): Boolean {
        if (!viewCreated) return true

        val ip = binding.etSmartTvIp.text.toString()
        if (!TextUtils.isEmpty(ip) && !ClickUtil.isValidIp(ip)) {
            showToast(requireActivity().getString(R.string.smart_tv_ip_input_error))
            return false
        }

        AppConfig.smartTvIp = ip
        KdsSettings.setProductMergeInOrder(binding.cbSettingOrderMerge.isChecked)
        KdsSettings.setTheSameProductMerge(binding.cbSettingProductMerge.isChecked)
        KdsSettings.setNeedConfirmWhenScanCompleteProduct(binding.cbSettingProductScanConfirm.isChecked)
        KdsSettings.setNeedScanCompleteProduct(binding.cbSettingOrderMustScan.isChecked)
        KdsSettings.setV2EnablePartFinish(binding.cbSettingShowPartFinish.isChecked)
        KdsSettings.setV2CompleteProcessCountdown(binding.cbSettingCompleteProcessCountdown.isChecked)
        KdsSettings.setWaitTimeCalculateByOrderDatetime(binding.cbSettingWaitTimeCalculateByTime.isChecked)
        return true
    }

    /**
     * Called from onDestroyView so that cached views do not outlive the layout they came from.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * This method and setOperateModel call KdsRuntimeState.loadSettings after writing and before
     * redrawing. The dish-finish and order-show handlers do not make that call.
     */
    private fun setDishShowType(type: Int) {
        KdsSettings.setDishShowType(type)
        KdsRuntimeState.loadSettings()
        refreshDishShowTypeViews()
    }

    private fun setOperateModel(model: String) {
        KdsSettings.setOperateModel(model)
        KdsRuntimeState.loadSettings()
        refreshOperateModelViews()
    }

    /**
     * Activates exactly one of the three llDishFinishType rows when getDishFinishType returns 1, 2
     * or 3. Any other value leaves all three rows unactivated.
     */
    private fun refreshOrderShowTypeViews() {
        binding.llDishFinishTypeOrder.isActivated = KdsSettings.getDishFinishType() == 1
        binding.llDishFinishTypeDish.isActivated = KdsSettings.getDishFinishType() == 2
        binding.llDishFinishTypeNone.isActivated = KdsSettings.getDishFinishType() == 3
    }

    private fun refreshDishShowTypeViews() {
        binding.llSettingOneCol.isActivated = KdsSettings.getDishShowType() == 1
        binding.llSettingTwoCol.isActivated = KdsSettings.getDishShowType() == 2
        binding.llSettingThreeCol.isActivated = KdsSettings.getDishShowType() == 3
    }

    /**
     * Visibility is set in three passes, and each pass can overwrite the one before it. The first
     * pass works by operate model, the second hides rows for a host client, and the third handles
     * a host client in the first model. For example, a host client in the first model gets
     * llSettingDishModel GONE, then VISIBLE, and llSettingProcessOperateModel VISIBLE, then GONE.
     * A model string that matches neither literal skips the when block and leaves both mode rows
     * unactivated.
     */
    private fun refreshOperateModelViews() {
        binding.llSettingWholeOrderOperateModel.isActivated = KdsSettings.getOperateModel() == "\u6574\u5355\u6a21\u5f0f"
        binding.llSettingProductOperateModel.isActivated = KdsSettings.getOperateModel() == "\u83dc\u54c1\u6a21\u5f0f"
        when (KdsSettings.getOperateModel()) {
            "\u6574\u5355\u6a21\u5f0f" -> {
                binding.llSettingOrderFinishType.visibility = View.VISIBLE
                binding.llSettingDishModel.visibility = View.GONE
                binding.llSettingOrderMustScan.visibility = View.GONE
                binding.llSettingProductScanConfirm.visibility = View.GONE
                binding.llOrderOptionTwo.visibility = View.GONE
                binding.llOrderListRhsSetting.visibility = View.VISIBLE
            }

            "\u83dc\u54c1\u6a21\u5f0f" -> {
                binding.llSettingOrderFinishType.visibility = View.GONE
                binding.llSettingDishModel.visibility = View.VISIBLE
                binding.llSettingOrderMustScan.visibility = View.VISIBLE
                binding.llSettingProductScanConfirm.visibility = View.VISIBLE
                // In the second model, llOrderOptionTwo is made visible only for process type 2.
                // Otherwise it keeps whatever visibility it already had, because this branch never
                // sets it to GONE.
                if (KdsSettings.getProcessType() == 2) {
                    binding.llOrderOptionTwo.visibility = View.VISIBLE
                }
                binding.llOrderListRhsSetting.visibility = View.GONE
            }
        }

        // A host client hides these rows whatever the model is. This includes llSettingTwoCol, so
        // only the one-column and three-column choices stay visible.
        if (KdsRuntimeState.openHostClient) {
            binding.llSettingOrderHost.visibility = View.GONE
            binding.llSettingSmartTv.visibility = View.GONE
            binding.dishFinishTypeLl.visibility = View.GONE
            binding.productMergeInOrderLl.visibility = View.GONE
            binding.llSettingOrderMustScan.visibility = View.GONE
            binding.llSettingProductScanConfirm.visibility = View.GONE
            binding.llOrderOptionTwo.visibility = View.GONE
            binding.llOrderListRhsSetting.visibility = View.GONE
            binding.llSettingTwoCol.visibility = View.GONE
        }

        binding.llSettingOperateModelManagement.visibility =
            if (KdsRuntimeState.openHostClient) View.VISIBLE else View.GONE
        binding.llSettingProcessOperateModel.visibility =
            if (KdsRuntimeState.openHostClient) View.VISIBLE else View.GONE
        if (KdsRuntimeState.openHostClient && KdsSettings.getOperateModel() == "\u6574\u5355\u6a21\u5f0f") {
            binding.llSettingDishModel.visibility = View.VISIBLE
            binding.dishShowTypeLl.visibility = View.GONE
            binding.dishFinishTypeLl.visibility = View.GONE
            binding.productMergeInOrderLl.visibility = View.GONE
            binding.llOrderListRhsSetting.visibility = View.GONE
            binding.llSettingProcessOperateModel.visibility = View.GONE
            binding.llSettingOperateModelManagement.visibility = View.VISIBLE
            binding.llSettingOrderMustScan.visibility = View.GONE
            binding.llSettingProductScanConfirm.visibility = View.GONE
            binding.llOrderOptionTwo.visibility = View.GONE
        }
    }

    /**
     * The take-out filter switch and the llSettingSmartTv row are shown only while the bright TV
     * call setting is on. Turning that setting off hides them but leaves the stored filter value
     * unchanged.
     */
    private fun refreshSwitchViews() {
        binding.brightTvCallSwitch.isActivated = KdsSettings.isOrderCompleteBrightTvCall()
        binding.brightTvFilterTakeOutSwitch.isActivated = KdsSettings.isOrderCompleteBrightTvFilterTakeOut()
        binding.brightTvFilterTakeOutSwitch.visibility =
            if (KdsSettings.isOrderCompleteBrightTvCall()) View.VISIBLE else View.GONE
        binding.wxNotificationSwitch.isActivated = KdsSettings.isOrderCompleteWxNotification()
        binding.takeOutDinnerSwitch.isActivated = KdsSettings.isOrderCompleteTakeOutDinner()
        binding.llSettingSmartTv.visibility =
            if (KdsSettings.isOrderCompleteBrightTvCall()) View.VISIBLE else View.GONE
    }

    /**
     * Activates llOrderListRhsOrder for order show type 1 and llOrderListRhsDish for type 2. Any
     * other value leaves both rows off.
     */
    private fun refreshDishFinishTypeViews() {
        binding.llOrderListRhsOrder.isActivated = KdsSettings.getOrderShowType() == 1
        binding.llOrderListRhsDish.isActivated = KdsSettings.getOrderShowType() == 2
    }

    private fun onDishShowTypeOneClick(view: View) {
        setDishShowType(1)
    }

    private fun onDishShowTypeTwoClick(view: View) {
        setDishShowType(2)
    }

    private fun onDishShowTypeThreeClick(view: View) {
        setDishShowType(3)
    }

    private fun onOrderShowTypeOneClick(view: View) {
        KdsSettings.setDishFinishType(1)
        refreshOrderShowTypeViews()
    }

    private fun onOrderShowTypeTwoClick(view: View) {
        KdsSettings.setDishFinishType(2)
        refreshOrderShowTypeViews()
    }

    private fun onOrderShowTypeThreeClick(view: View) {
        KdsSettings.setDishFinishType(3)
        refreshOrderShowTypeViews()
    }

    private fun onDishFinishTypeOneClick(view: View) {
        KdsSettings.setOrderShowType(1)
        refreshDishFinishTypeViews()
    }

    private fun onDishFinishTypeTwoClick(view: View) {
        KdsSettings.setOrderShowType(2)
        refreshDishFinishTypeViews()
    }

    /**
     * Passes the first operate-model literal. refreshOperateModelViews compares the stored model
     * against the same literal, so the two must stay identical.
     */
    private fun onWholeOrderModeClick(view: View) {
        setOperateModel("\u6574\u5355\u6a21\u5f0f")
    }

    private fun onDishModeClick(view: View) {
        setOperateModel("\u83dc\u54c1\u6a21\u5f0f")
    }

    /**
     * Writes the negation of the switch's current isActivated, which refreshSwitchViews keeps
     * equal to the stored value. It then redraws so that the dependent rows follow.
     */
    private fun onToggleOptionThreeClick(view: View) {
        KdsSettings.setOrderCompleteBrightTvCall(!binding.brightTvCallSwitch.isActivated)
        refreshSwitchViews()
    }

    private fun onToggleOptionFourClick(view: View) {
        KdsSettings.setOrderCompleteBrightTvFilterTakeOut(!binding.brightTvFilterTakeOutSwitch.isActivated)
        refreshSwitchViews()
    }

    /**
     * Unlike saveSettings, this method rejects an empty IP. The field's text is tested here
     * without being stored in AppConfig.
     */
    private fun onTestTvLinkClick(view: View) {
        val ip = binding.etSmartTvIp.text.toString()
        if (TextUtils.isEmpty(ip) || !ClickUtil.isValidIp(ip)) {
            showToast(requireActivity().getString(R.string.smart_tv_ip_input_error))
            return
        }

        showLoading(R.string.tv_link_test_ing)
        // Whatever thread the callback arrives on, its UI work is posted through
        // mainThreadExecutor. dismissLoading runs before the context check.
        TvLinkManager.getInstance().testConnection(ip, object : TvLinkTestCallback {
            override fun onTestResult(success: Boolean, errorMessage: String?) {
                mainThreadExecutor.execute {
                    dismissLoading()
                    // The settings screen may have been left before the result came.
                    if (context == null) return@execute
                    if (success) {
                        showToast(getString(R.string.tv_link_test_success))
                    } else {
                        val messageRes = R.string.tv_link_test_fail
                        // A non-empty errorMessage is appended after a newline. For example,
                        // "timeout" gives the fail string, a line break, then "timeout". A null or
                        // empty message shows the fail string alone.
                        val message = if (TextUtils.isEmpty(errorMessage)) {
                            getString(messageRes)
                        } else {
                            "${getString(messageRes)}\n$errorMessage"
                        }
                        showToast(message)
                    }
                }
            }
        })
    }

    /**
     * Uses the same negate-then-refresh pattern as onToggleOptionThreeClick, applied to the
     * notification setting.
     */
    private fun onToggleOptionOneClick(view: View) {
        KdsSettings.setOrderCompleteWxNotification(!binding.wxNotificationSwitch.isActivated)
        refreshSwitchViews()
    }

    private fun onToggleOptionTwoClick(view: View) {
        KdsSettings.setOrderCompleteTakeOutDinner(!binding.takeOutDinnerSwitch.isActivated)
        refreshSwitchViews()
    }

    /**
     * ViewGroups get only isEnabled, while leaf views get both isEnabled and isClickable. Passing
     * true therefore makes every leaf clickable, even one that was not clickable before. The
     * recursion goes as deep as the view tree.
     */
    private fun setViewGroupEnabledRecursive(viewGroup: ViewGroup, enabled: Boolean) {
        viewGroup.isEnabled = enabled
        val childCount = viewGroup.childCount
        for (i in 0 until childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is ViewGroup) {
                setViewGroupEnabledRecursive(child, enabled)
            } else {
                child.isEnabled = enabled
                child.isClickable = enabled
            }
        }
    }
}
