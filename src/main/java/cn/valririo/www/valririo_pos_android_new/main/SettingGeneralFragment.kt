/*
 * Shows and edits the kitchen display's general settings. onViewCreated reads stored values from
 * KdsSettings, AppConfig and SessionState into the bound views and wires the buttons; saveSettings
 * later validates the fields and writes them back. Choices that apply at once (process type, order
 * keep days, process start time, AI produce type, zoom) are stored by their click handlers and
 * then shown by the matching refresh method. Printer and device test buttons store the typed IP
 * first and then test it. When KdsRuntimeState.openHostClient is set, many sections are hidden and
 * saveSettings stores the voice reminder switches in place of the timeout alarm fields.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife

import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.databinding.FragmentSettingGeneralV2Binding
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.util.ClickUtil
import cn.valririo.www.util.UiThreadUtil

import app.dialog.ClearLocalOrderDialog
import app.kds2.BasePopupDialog
import app.kds2.ListPopup
import app.kds2.PrintJobHelper
import app.kds2.SpeechPlayer
import app.kds2.TypeCode

import logging.Logger

import config.AppConfig
import app.kds.KdsRuntimeState
import app.kds.KdsSettings

import config.PrinterConfig
import state.SessionState

import store.LocalOrderStore

import java.net.InetSocketAddress
import java.net.Socket

/**
 * 设置 - 常规设置页面
 */
class SettingGeneralFragment : BaseFragment() {
    /**
     * Assigned in onCreateView; every other method reads views through it, so none of them may run
     * before the view is created.
     */
    private lateinit var binding: FragmentSettingGeneralV2Binding
    /**
     * One timestamp is shared by both printer test buttons, so the throttle spans them. Example: a
     * receipt test at 10000 ms followed by a label test at 12000 ms gives a difference of 2000,
     * which is not above 3000, so the second click only shows a warning.
     */
    private var lastPrintTestTime: Long = 0L // 上次测试打印的时间记录（3秒内不允许重复测试）
    /**
     * True only between onViewCreated and onDestroyView. saveSettings checks it so it can be
     * called when no view exists.
     */
    private var viewReady: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The generated binding inflates the layout without attaching it to the container; the
        // fragment framework attaches the returned root.
        binding = FragmentSettingGeneralV2Binding.inflate(layoutInflater)
        // Binds any ButterKnife-annotated members against the same root the binding uses.
        ButterKnife.bind(this, binding.root)
        return binding.root
    }

    override fun onDestroyView() {
        // Clears the flag so a later saveSettings call does not read views that have been torn
        // down.
        super.onDestroyView()
        viewReady = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set first so saveSettings works as soon as the view exists, even while the rest of this
        // method is still filling the fields.
        viewReady = true

        /** ———————————————— 账号信息面板 ———————————————— */
        binding.loginAccountInfoTv.text = getString(
            R.string.login_account_info_str,
            SessionState.loginAccount.account,
            SessionState.storeUser.company
        )
        // Logout runs only after confirmation; LogoutCallback receives this fragment and handles
        // the confirmed result.
        binding.loginOutTv.setOnClickListener {
            DialogOperateTip.newInstance(context).apply {
                show()
                setCallback(LogoutCallback(this@SettingGeneralFragment))
                setContent(this@SettingGeneralFragment.context?.getString(R.string.confirm_account_logout))
            }
        }
        binding.serverSettingBtn.setOnClickListener {
            // Only posts an event on the shared bus; opening the server settings is left to
            // whichever subscriber handles TypeCode 6663.
            BusProvider.getInstance().post(TypeCode(6663))
        }
        // The confirmation text embeds the button's own label, so changing that label changes the
        // prompt.
        binding.uploadLogTv.setOnClickListener {
            DialogOperateTip.newInstance(context).apply {
                show()
                setCallback(ActionAffirmCallback(this@SettingGeneralFragment))
                setContent(this@SettingGeneralFragment.activity?.getString(R.string.action_affirm, binding.uploadLogTv.text))
            }
        }

        /** ———————————————— 读取开关与输入配置 ———————————————— */
        binding.timeOutAlarmCb.isChecked = KdsSettings.isTimeoutAlarm()
        // Each checkbox shows the current stored value. None of these are written back until
        // saveSettings runs.
        binding.printTextPlusCb.isChecked = KdsSettings.isPrintTextPlusIv()
        binding.takeOutDishPrintCb.isChecked = KdsSettings.isTakeOutDishPrint()
        binding.clearSearchAfterPickDishCb.isChecked = KdsSettings.isV2ClearSearchAfterPick()
        binding.timeOutEt.setText(KdsSettings.getTimeoutMinute())

        /** ———————————————— 设备IP地址 ———————————————— */
        binding.printReceiptIp.setText(AppConfig.printer1Ip)
        // AppConfig is the source when loading, while savePrinter2Ip writes the value to both
        // AppConfig and PrinterConfig.
        binding.printLabelIp.setText(AppConfig.printer2Ip)
        binding.makeDevIp.setText(KdsSettings.getMakeDevIp())
        binding.controlDevIp.setText(KdsSettings.getControlDevIp())

        // These two switches are stored in AppConfig, not KdsSettings, and saveSettings writes
        // them back there.
        binding.manualEntryCb.isChecked = AppConfig.isManualEntryEnabled
        binding.serialPortLockCb.isChecked = AppConfig.isSerialPortLockEnabled

        binding.isManualTransferDishStudyCb.isChecked = KdsSettings.isManualTransferDishStudy()
        binding.isScaleCanLockCb.isChecked = KdsSettings.isScaleCanLock()

        binding.dengJiaoOperateLimitCb.isChecked = KdsSettings.isDengJiaoOperateLimit()

        binding.makeDevRejectTakeOutCb.isChecked = KdsSettings.isMakeDevRejectTakeOut()

        /** ———————————————— 语音播报提醒（仅H+模式下可见） ———————————————— */
        initCheckBoxes()

        /** ———————————————— 拣菜完成自动打印菜品标签 ———————————————— */
        binding.printLabelSwitchCb.isChecked = KdsSettings.isV2PickDishPrintLabel()
        // The label types are stored as bit flags in one int. Example: a mask of 9 (8 or 1) checks
        // dine-in and third-party takeout and leaves delivery unchecked. saveSettings rebuilds the
        // mask with the same bits.
        val labelMask = KdsSettings.getV2PickDishPrintLabelTypeMask()
        binding.labelTypePosDineInCb.isChecked = (labelMask and 1) != 0
        binding.labelTypePosDeliveryCb.isChecked = (labelMask and 2) != 0
        binding.labelTypeThirdPartyTakeoutCb.isChecked = (labelMask and 8) != 0
        // These visibilities are read once here from the stored process type. The H+ block at the
        // end of this method can hide them again.
        binding.makeDevIpLl.visibility = if (KdsSettings.getProcessType() == 1) View.VISIBLE else View.GONE

        /** ———————————————— 测试打印 ———————————————— */
        binding.makeDevTestTv.setOnClickListener {
            // Validates the IP and saves it before sending a test, so a test also stores the IP.
            val makeIp = binding.makeDevIp.text.toString()
            if (!TextUtils.isEmpty(makeIp) && ClickUtil.isValidIp(makeIp)) {
                KdsSettings.setMakeDevIp(makeIp)
                // Sends a single default KitchenProductItem as test content, with type argument 5.
                PrintJobHelper.printItems(listOf(KitchenProductItem()), 5)
                showToast(R.string.push_test_to_print)
            } else showWarningToast(requireActivity().getString(R.string.make_dev_ip_input_error))
        }
        // The control device row is shown only for process type 3.
        binding.controlDevIpLl.visibility = if (KdsSettings.getProcessType() == 3) {
            View.VISIBLE
        } else View.GONE
        binding.controlDevTestTv.setOnClickListener {
            val ip = binding.controlDevIp.text.toString()
            if (!TextUtils.isEmpty(ip) && ClickUtil.isValidIp(ip)) {
                KdsSettings.setControlDevIp(ip)
                // The loading view opens before the connection test starts; PrinterTestCallback
                // receives the outcome of testConnection.
                showLoading(R.string.tv_link_test_ing)
                PrintJobHelper.testConnection(6, PrinterTestCallback(this))
            } else showWarningToast(requireActivity().getString(R.string.control_dev_ip_input_error))
        }
        binding.printLabelTestTv.setOnClickListener {
            // The label printer field feeds printer 2 and the test uses printerType 0. An invalid
            // IP is rejected before anything is saved.
            val dish2Ip = binding.printLabelIp.text.toString()
            if (!TextUtils.isEmpty(dish2Ip) && ClickUtil.isValidIp(dish2Ip)) {
                // 保存设置的【打印机2-IP】
                savePrinter2Ip(dish2Ip)

                // 节流：距上次测试超过3s，才可以执行打印机连接测试
                if ((System.currentTimeMillis() - lastPrintTestTime) > 3000L) {
                    lastPrintTestTime = System.currentTimeMillis()
                    testPrinterConnection(dish2Ip, 0)
                } else showToast(R.string.print_test_warning)
            } else showWarningToast(requireActivity().getString(R.string.print_dev_ip_input_error))
        }
        binding.receiptTestTv.setOnClickListener {
            // The receipt field feeds printer 1 and its test uses printerType 1. It shares the
            // same throttle timestamp as the label test.
            val dish1Ip = binding.printReceiptIp.text.toString()
            if (!TextUtils.isEmpty(dish1Ip) && ClickUtil.isValidIp(dish1Ip)) {
                // 保存设置的【打印机1-IP】
                savePrinter1Ip(dish1Ip)

                // 节流：距上次测试超过3s，才可以执行打印机连接测试
                if ((System.currentTimeMillis() - lastPrintTestTime) > 3000L) {
                    lastPrintTestTime = System.currentTimeMillis()
                    testPrinterConnection(dish1Ip, 1)
                } else showToast(R.string.print_test_warning)
            } else showWarningToast(requireActivity().getString(R.string.print_dev_ip_input_error))
        }

        /** ———————————————— 流程类型 ———————————————— */
        applyProcessTypeState(KdsSettings.getProcessType())
        binding.pickDishProcessTv.setOnClickListener {
            // The button's visible text is passed on only to name the process in the confirmation
            // prompt.
            switchProcess(1, binding.pickDishProcessTv.text.toString())
        }
        binding.makeDishProcessTv.setOnClickListener {
            switchProcess(2, binding.makeDishProcessTv.text.toString())
        }
        binding.transferDishProcessTv.setOnClickListener {
            switchProcess(3, binding.transferDishProcessTv.text.toString())
        }
        binding.controlDishProcessTv.setOnClickListener {
            switchProcess(4, binding.controlDishProcessTv.text.toString())
        }

        /** ———————————————— 订单保留时间 ———————————————— */
        refreshTypeState()
        // Keep-day options take effect immediately and are never part of saveSettings. The refresh
        // call moves the highlight to the new value.
        binding.orderSaveTodayTv.setOnClickListener {
            KdsSettings.setOrderSaveDay(1)
            refreshTypeState()
        }
        binding.orderSaveThreeDayTv.setOnClickListener {
            KdsSettings.setOrderSaveDay(3)
            refreshTypeState()
        }
        binding.orderSaveFiveDayTv.setOnClickListener {
            KdsSettings.setOrderSaveDay(5)
            refreshTypeState()
        }

        /** ———————————————— 流程启动时间 ———————————————— */
        binding.processStartTimeTypeLl.visibility = when(KdsSettings.getProcessType()) {
            1,
            4 -> View.VISIBLE
            else -> View.GONE
        }
        // Highlights the stored start-time type. If the stored value is neither 1 nor 2, neither
        // option is highlighted.
        refreshOptionState()
        binding.byJiaoQiDatetimeTv.setOnClickListener {
            KdsSettings.setProcessStartTimeType(1)
            refreshOptionState()
        }
        binding.byDatetimeTv.setOnClickListener {
            KdsSettings.setProcessStartTimeType(2)
            refreshOptionState()
        }

        /** ———————————————— ai制单 ———————————————— */
        binding.aiProduceTypeLl.visibility = if (KdsSettings.getProcessType() == 3) View.VISIBLE else View.GONE
        refreshModeState()
        binding.aiProduceAtOnceTv.setOnClickListener {
            KdsSettings.setAiProduceType(1)
            refreshModeState()
        }
        binding.aiProduceManualSwitchTv.setOnClickListener {
            KdsSettings.setAiProduceType(2)
            refreshModeState()
        }
        binding.aiProducePreTv.setOnClickListener {
            KdsSettings.setAiProduceType(3)
            refreshModeState()
        }
        // Loaded here but saved only by saveSettings, unlike the three AI produce type buttons
        // above it.
        binding.aiProducePreAutoCompleteCb.isChecked = KdsSettings.isAiProducePreAutoComplete()
        // 缩放倍数选择
        initZoomSetting()

        /** ———————————————— 超时设置【超时1、超时2】 ———————————————— */
        binding.timeoutSettingLl.visibility = if (KdsRuntimeState.openHostClient) View.GONE else View.VISIBLE
        binding.timeoutSettingOldLl.visibility = View.GONE
        // 读取并还原配置
        binding.timeoutLevel1Cb.isChecked = KdsSettings.isTimeoutLevel1Enabled()
        binding.timeoutLevel1TimeEt.setText(KdsSettings.getTimeoutLevel1Minute())
        binding.timeoutLevel2Cb.isChecked = KdsSettings.isTimeoutLevel2Enabled()
        binding.timeoutLevel2TimeEt.setText(KdsSettings.getTimeoutLevel2Minute())
        // 限制输入为 1-999 的数字
        val rangeFilter = RangeInputFilter(1, 999)
        binding.timeoutLevel1TimeEt.filters = arrayOf(rangeFilter, InputFilter.LengthFilter(3))
        binding.timeoutLevel2TimeEt.filters = arrayOf(rangeFilter, InputFilter.LengthFilter(3))

        /** ———————————————— 清空本地单据 ———————————————— */
        binding.clearLocalOrderTv.setOnClickListener {
            // create may return null, in which case nothing is shown.
            ClearLocalOrderDialog.create(context)?.show()
        }

        /** ———————————————— H+模式下隐藏的配置项 ———————————————— */
        if (KdsRuntimeState.openHostClient) {
            binding.processStartTimeTypeLl.visibility = View.GONE
            binding.extraOptionsLayout.visibility = View.GONE
            binding.aiProduceTypeLl.visibility = View.GONE
            binding.makeDevIpLl.visibility = View.GONE
            binding.controlDevIpLl.visibility = View.GONE
            binding.transferDishProcessTv.visibility = View.GONE
            binding.controlDishProcessTv.visibility = View.GONE
            binding.uploadLogTv.visibility = View.GONE

            binding.debugModeLayout.visibility = View.GONE
            binding.cacheClearLayout.visibility = View.GONE
        }
    }

    // 切换流程类型的选中状态并保存
    private fun applyProcessTypeState(processType: Int) {
        // Every option is cleared first, so only the one matching processType stays highlighted. A
        // value outside 1–4 leaves all four cleared.
        binding.pickDishProcessTv.isActivated = false
        binding.makeDishProcessTv.isActivated = false
        binding.transferDishProcessTv.isActivated = false
        binding.controlDishProcessTv.isActivated = false

        when (processType) {
            1 -> {
                binding.pickDishProcessTv.isActivated = true
            }

            2 -> {
                binding.makeDishProcessTv.isActivated = true
            }

            3 -> {
                binding.transferDishProcessTv.isActivated = true
            }

            4 -> {
                binding.controlDishProcessTv.isActivated = true
            }
        }
        // Persists the type even when called during view setup. At that point it writes back the
        // value that was just read.
        KdsSettings.setProcessType(processType)
        // The type-2 settings layout follows the type immediately. Other layouts were only set
        // once in onViewCreated.
        binding.processType2Layout.visibility = if (processType == 2) View.VISIBLE else View.GONE
    }

    // 语音播报提醒 → 初始化
    private fun initCheckBoxes() {
        // The voice reminder panel exists only in H+ mode. Outside it, no listeners are attached
        // and saveSettings skips these flags.
        if (!KdsRuntimeState.openHostClient) {
            binding.kdsVoiceReminderRootLl.visibility = View.GONE
        } else {
            binding.kdsVoiceReminderRootLl.visibility = View.VISIBLE
            binding.kdsVoiceReminderPreviewTv.setOnClickListener { // 播放示例语音
                SpeechPlayer.speakAnnouncement(getString(R.string.kds_voice_reminder_preview_content))
            }

            // 读取配置
            binding.kdsVoiceReminderCb.isChecked = KdsSettings.isKdsVoiceReminderEnabled()
            binding.kdsVoiceReminderNewOrderCb.isChecked = KdsSettings.isKdsVoiceReminderNewOrderEnabled()
            binding.kdsVoiceReminderWakeUpCb.isChecked = KdsSettings.isKdsVoiceReminderWakeUpEnabled()
            binding.kdsVoiceReminderTransferCb.isChecked = KdsSettings.isKdsVoiceReminderTransferEnabled()
            binding.kdsVoiceReminderRefundCb.isChecked = KdsSettings.isKdsVoiceReminderRefundEnabled()
            binding.kdsVoiceReminderQuickCb.isChecked = KdsSettings.isKdsVoiceReminderQuickEnabled()
            binding.kdsVoiceReminderChangeTableCb.isChecked = KdsSettings.isKdsVoiceReminderChangeTableEnabled()

            // 初始显示/隐藏
            updateSubOptionVisibility()
            // 监听主开关切换
            binding.kdsVoiceReminderCb.setOnCheckedChangeListener { _, _ ->
                updateSubOptionVisibility()
            }
        }
    }
    private fun refreshModeState() {
        // Reads the stored type for each button, so exactly one is highlighted when the value is
        // 1, 2 or 3 and none otherwise.
        binding.aiProduceAtOnceTv.isActivated = KdsSettings.getAiProduceType() == 1
        binding.aiProduceManualSwitchTv.isActivated = KdsSettings.getAiProduceType() == 2
        binding.aiProducePreTv.isActivated = KdsSettings.getAiProduceType() == 3
    }
    // 订单保留时间
    private fun refreshTypeState() {
        // The same pattern applies with days 1, 3 and 5. Any other stored day count highlights
        // nothing.
        binding.orderSaveTodayTv.isActivated = KdsSettings.getOrderSaveDay() == 1
        binding.orderSaveThreeDayTv.isActivated = KdsSettings.getOrderSaveDay() == 3
        binding.orderSaveFiveDayTv.isActivated = KdsSettings.getOrderSaveDay() == 5
    }
    private fun refreshOptionState() {
        binding.byJiaoQiDatetimeTv.isActivated = KdsSettings.getProcessStartTimeType() == 1
        binding.byDatetimeTv.isActivated = KdsSettings.getProcessStartTimeType() == 2
    }
    // 缩放倍数选择
    private fun initZoomSetting() {
        // The list strings are used both for display in the popup and as the value passed to the
        // confirm dialog. Position indexes directly into this list.
        val valueList = resources.getStringArray(R.array.zoom_value_items).toList()
        // Shows the stored zoom with a percent sign. The value is changed only through
        // ZoomSelectCallback after confirmation.
        binding.zoomValueTv.text = "${KdsSettings.getZoomValue()}%"
        binding.zoomValueTv.setOnClickListener {
            val listPopup = ListPopup.create(
                requireActivity(),
                valueList,
                { intent ->
                    val position = intent!!.getIntExtra("position", 0)
                    val zoomValue = valueList[position]
                    DialogOperateTip.newInstance(context).apply {
                        show()
                        // ZoomSelectCallback receives the chosen string and runs when the user
                        // confirms.
                        setCallback(ZoomSelectCallback(this@SettingGeneralFragment, zoomValue))
                        setContent(this@SettingGeneralFragment.activity?.getString(R.string.view_scale_hit, zoomValue))
                    }
                },
                null)
            listPopup.showAt(binding.zoomValueTv)
        }
    }

    private fun switchProcess(processType: Int, tagProcessName: String) {
        // Clicking the already active process does nothing, so no dialog appears and no data is
        // cleared.
        if (KdsSettings.getProcessType() == processType) return
        DialogOperateTip.newInstance(context).apply {
            show()
            setCallback(object : BasePopupDialog.DialogCallback {
                override fun onResult(data: Intent?) {
                    // 保存流程类型 - 清理本地订单数据 - 通知主页面刷新
                    showLoadingText(getString(R.string.restart_ing))
                    // The order matters: the new type is stored first, so the check on type 3
                    // below sees it. Local orders are cleared before subscribers are told to
                    // refresh, so they reload empty data.
                    applyProcessTypeState(processType)
                    LocalOrderStore.clear()

                    if (KdsSettings.getProcessType() == 3) {
                        // For process type 3 the operate model is forced to a fixed string.
                        KdsSettings.setOperateModel("\u6574\u5355\u6a21\u5f0f")
                    }
                    // Signals the change on the bus. Whichever component handles TypeCode 8881
                    // does the refresh.
                    BusProvider.getInstance().post(TypeCode(8881))
                }

                override fun onCancel() {}
            })
            setContent(this@SettingGeneralFragment.activity?.getString(R.string.switch_process_hit, tagProcessName))
        }
    }

    /** ————————————————————————————————————— 保存打印机IP ————————————————————————————————————— */
    // 保存设置的【打印机1-IP】
    private fun savePrinter1Ip(ip: String) {
        // The IP is written to both config holders so they stay equal. An empty string is also
        // stored, as saveSettings allows empty IPs.
        AppConfig.printer1Ip = ip
        PrinterConfig.printer1Ip = ip
    }
    // 保存设置的【打印机2-IP】
    private fun savePrinter2Ip(ip: String) {
        AppConfig.printer2Ip = ip
        PrinterConfig.printer2Ip = ip
    }

    /** ————————————————————————————————————— 打印机连接测试 ————————————————————————————————————— */
    // 在子线程中连接打印机 9100 端口，连接成功则发送测试打印，结果回到主线程提示
    private fun testPrinterConnection(ip: String, printerType: Int) {
        // The loading view opens on the calling thread. It is dismissed only in the UI-thread
        // block at the end of the worker.
        showLoading(R.string.tv_link_test_ing)

        // 执行连接测试
        var socket: Socket? = null
        var isConnected = false
        var errorMessage: String? = null

        // The worker thread does the blocking connect, so the UI thread never waits on the
        // network.
        val connectRunnable = Runnable {
            try {
                socket = Socket()
                // Uses raw TCP to port 9100 with a 5000 ms connect timeout. Reaching the port
                // counts as success; nothing is sent over this socket.
                socket!!.connect(InetSocketAddress(ip, 9100), 5000)
                isConnected = true
            } catch (e: Exception) {
                // The exception message is kept for the toast. It can be null, in which case the
                // toast shows "(null)".
                errorMessage = e.message
                Logger.getInstance().log("打印机连接测试失败: $ip, $errorMessage")
            } finally {
                // 关闭连接
                try {
                    // The socket is closed whether or not the connect succeeded. Close errors are
                    // ignored so they cannot turn a success into a failure.
                    if (socket != null) socket!!.close()
                } catch (e: Exception) {}
            }

            // 连接成功，发送测试打印
            if (isConnected) PrinterConfig.taskDispatcher.printTest(ip, printerType)

            // 回到主线程显示结果
            UiThreadUtil.runOnUiThread {
                // The fragment may have been removed during the up-to-5-second connect. In that
                // case no dialog or toast is touched.
                if (!isAdded) return@runOnUiThread
                dismissLoading()
                if (isConnected) showToast(R.string.push_test_to_print)
                else showWarningToast(getString(R.string.printer_link_test_error) + "(" + errorMessage + ")")
            }
        }

        Thread(connectRunnable).start()
    }

    /** ————————————————————————————————————— 子选项显示/隐藏逻辑 ————————————————————————————————————— */
    private fun updateSubOptionVisibility() {
        val isMainChecked: Boolean = binding.kdsVoiceReminderCb.isChecked
        // Hides the whole group of sub options when the master switch is off. Their checked states
        // are kept and still saved.
        binding.kdsVoiceReminderOptionsLl.visibility = if (isMainChecked) View.VISIBLE else View.GONE
    }

    /** ————————————————————————————————————— 保存所有设置，校验失败时返回 false ————————————————————————————————————— */
    fun saveSettings(): Boolean {
        // Returns true so callers treat a missing view as a successful save.
        if (!viewReady) return true // 视图未创建时无需保存

        // 打印机1 IP
        val dish1Ip = binding.printReceiptIp.text.toString()
        // Empty means "no printer" and is saved. A non-empty invalid value stops the save with a
        // warning. Values written before a failing check stay written.
        if (TextUtils.isEmpty(dish1Ip) || ClickUtil.isValidIp(dish1Ip)) {
            savePrinter1Ip(dish1Ip)
        } else {
            showWarningToast(requireActivity().getString(R.string.print_dev_ip_input_error))
            return false
        }
        KdsSettings.setV2PickDishPrintLabel(binding.printLabelSwitchCb.isChecked)
        // Rebuilds the mask with the same bits used when loading. Example: dine-in plus delivery
        // checked gives 1 or 2 = 3.
        val labelMask = 0 or
                (if (binding.labelTypePosDineInCb.isChecked) 1 else 0) or
                (if (binding.labelTypePosDeliveryCb.isChecked) 2 else 0) or
                (if (binding.labelTypeThirdPartyTakeoutCb.isChecked) 8 else 0)
        KdsSettings.setV2PickDishPrintLabelTypeMask(labelMask)

        // 打印机2 IP
        val dish2Ip = binding.printLabelIp.text.toString()
        if (TextUtils.isEmpty(dish2Ip) || ClickUtil.isValidIp(dish2Ip)) {
            savePrinter2Ip(dish2Ip)
        } else {
            showWarningToast(requireActivity().getString(R.string.print_dev_ip_input_error))
            return false
        }

        // 制作设备 IP
        val makeIp = binding.makeDevIp.text.toString()
        if (TextUtils.isEmpty(makeIp) || ClickUtil.isValidIp(makeIp)) {
            KdsSettings.setMakeDevIp(makeIp)
        } else {
            showWarningToast(requireActivity().getString(R.string.make_dev_ip_input_error))
            return false
        }
        // 控制设备 IP
        val control1Ip = binding.controlDevIp.text.toString()
        // Control device IP follows the same rule: empty or valid is stored, anything else aborts.
        if (TextUtils.isEmpty(control1Ip) || ClickUtil.isValidIp(control1Ip)) KdsSettings.setControlDevIp(control1Ip)
        else {
            showWarningToast(requireActivity().getString(R.string.control_dev_ip_input_error))
            return false
        }
        // H+模式下不保存该项
        if (!KdsRuntimeState.openHostClient) {
            KdsSettings.setTimeoutAlarm(binding.timeOutAlarmCb.isChecked)
            KdsSettings.setTimeoutMinute(binding.timeOutEt.text.toString())
        }

        // 超时设置【超时1、超时2】
        val level1Enabled: Boolean = binding.timeoutLevel1Cb.isChecked
        val level2Enabled: Boolean = binding.timeoutLevel2Cb.isChecked
        // Empty or non-numeric text becomes 0. That fails the range check only when the level is
        // enabled.
        val level1Minute: Int = binding.timeoutLevel1TimeEt.text.toString().toIntOrNull() ?: 0
        val level2Minute: Int = binding.timeoutLevel2TimeEt.text.toString().toIntOrNull() ?: 0

        // 校验数据范围
        if (level1Enabled) {
            if (level1Minute < 1 || level1Minute > 999) {
                showToast(R.string.timeout_range_error)
                return false
            }
        }
        if (level2Enabled) {
            if (level2Minute < 1 || level2Minute > 999) {
                showToast(R.string.timeout_range_error)
                return false
            }
        }

        // 两级都开启时，验证级别2大于级别1
        if (level1Enabled && level2Enabled) {
            // Level 2 must be strictly later. Example: level 1 = 10 and level 2 = 10 is rejected,
            // while 10 and 11 pass.
            if (level2Minute <= level1Minute) {
                showToast(R.string.timeout_level2_must_greater_than_level1)
                return false
            }
        }

        // 验证通过，保存配置
        KdsSettings.setTimeoutLevel1Enabled(level1Enabled)
        // Stores the raw field text, not the parsed int. The checks above only make sure enabled
        // levels hold a valid number.
        KdsSettings.setTimeoutLevel1Minute(binding.timeoutLevel1TimeEt.text.toString())
        KdsSettings.setTimeoutLevel2Enabled(level2Enabled)
        KdsSettings.setTimeoutLevel2Minute(binding.timeoutLevel2TimeEt.text.toString())

        KdsSettings.setPrintTextPlusIv(binding.printTextPlusCb.isChecked)

        KdsSettings.setTakeOutDishPrint(binding.takeOutDishPrintCb.isChecked)

        KdsSettings.setV2ClearSearchAfterPick(binding.clearSearchAfterPickDishCb.isChecked)

        AppConfig.isManualEntryEnabled = binding.manualEntryCb.isChecked
        // ai制单 - 预完成
        KdsSettings.setAIProducePreAutoComplete(binding.aiProducePreAutoCompleteCb.isChecked)
        KdsSettings.setManualTransferDishStudy(binding.isManualTransferDishStudyCb.isChecked)
        AppConfig.isSerialPortLockEnabled = binding.serialPortLockCb.isChecked
        KdsSettings.setScaleCanLock(binding.isScaleCanLockCb.isChecked)
        KdsSettings.setDengJiaoOperateLimit(binding.dengJiaoOperateLimitCb.isChecked);
        KdsSettings.setMakeDevRejectTakeOut(binding.makeDevRejectTakeOutCb.isChecked)

        // The voice flags are written only in H+ mode, the only mode in which their panel is
        // shown.
        if (KdsRuntimeState.openHostClient) {
            // 语音播报
            KdsSettings.setKdsVoiceReminderEnabled(binding.kdsVoiceReminderCb.isChecked)
            KdsSettings.setKdsVoiceReminderNewOrderEnabled(binding.kdsVoiceReminderNewOrderCb.isChecked)
            KdsSettings.setKdsVoiceReminderWakeUpEnabled(binding.kdsVoiceReminderWakeUpCb.isChecked)
            KdsSettings.setKdsVoiceReminderTransferEnabled(binding.kdsVoiceReminderTransferCb.isChecked)
            KdsSettings.setKdsVoiceReminderRefundEnabled(binding.kdsVoiceReminderRefundCb.isChecked)
            KdsSettings.setKdsVoiceReminderQuickEnabled(binding.kdsVoiceReminderQuickCb.isChecked)
            KdsSettings.setKdsVoiceReminderChangeTableEnabled(binding.kdsVoiceReminderChangeTableCb.isChecked)
        }

        return true
    }

    // 自定义范围输入过滤器，校验输入数字数据范围
    private class RangeInputFilter(private val minValue: Int, private val maxValue: Int) : InputFilter {
        /**
         * Returning null accepts the edit and returning "" drops it. The check is made on the
         * whole text the field would contain after the edit.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            // 获取将要输入的完整字符串
            val input: String =
                dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)

            // An empty result is allowed so the field can be cleared. saveSettings catches an
            // empty enabled level later.
            if (input.isEmpty()) return null // 允许删除操作

            // 有效数字且在范围内则允许，否则禁止该字符
            val value = input.toIntOrNull()
            // toIntOrNull rejects non-digits and values that overflow Int, so both kinds of input
            // are blocked like out-of-range numbers.
            return if (value != null && value in minValue..maxValue) null else ""
        }
    }
}
