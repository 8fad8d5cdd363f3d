/*
 * Runs the screen where this device either becomes the LAN sync host or joins one as a client,
 * then moves on to SelectOrderSourceActivity. The state lives in a few flags: role, connected,
 * starting, searching, connecting and retryCountdownSec. The start methods, the click handlers and
 * the LanSyncController callbacks set these flags, and each path then calls refreshUi, which
 * redraws the labels and enables or disables the buttons from them. Host start-up is confirmed by
 * polling isConnected on the main handler after onHostStarted. Client progress arrives through the
 * discovery, connect and retry callbacks. If the order-source settings are already saved, the
 * screen skips itself.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole
import cn.valririo.www.valririo_pos_android_new.databinding.ActivitySelectKdsHostSetupBinding
import cn.valririo.www.valririo_pos_android_new.databinding.DialogKdsHostIpInputBinding
import cn.valririo.www.valririo_pos_android_new.kds.BaseMainActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.util.ClickUtil
import sync.LanSyncController
import app.kds.KdsRuntimeState
import app.kds.KdsSettings
import app.kds.kitchen.IpAddressResolver
import kitchen.KdsSetupPolicy
import java.util.Timer
import java.util.TimerTask

/**
 * KDS 主机设置页（SelectKdsHostSetupActivity）
 *
 * 职责：
 * 1. 展示本机 IP 和主机 IP、状态卡片、设置提示
 * 2. 支持：自动搜索主机、手动输入 IP 连接、设置本机为主机
 * 3. 状态机：role（NONE/HOST/CLIENT）+ connected + starting + searching/connecting
 * 4. 监听局域网事件变化，刷新所有相关控件
 * 5. "下一步"按钮：角色与连接状态满足条件时可点击
 */

/**
 * @see cn.valririo.www.valririo_pos_android_new.databinding.ActivitySelectKdsHostSetupBinding
 * @see cn.valririo.www.valririo_pos_android_new.databinding.DialogKdsHostIpInputBinding
 * @see BaseMainActivity
 * @see LanSyncController
 * @see KdsSettings
 */
class SelectKdsHostSetupActivity : BaseMainActivity() {

    /**
     * Assigned only when setup is not yet done, which is why refreshUi checks isInitialized before
     * touching any view.
     */
    private lateinit var binding: ActivitySelectKdsHostSetupBinding
    /**
     * Runs the host-start polling loop on the UI thread, so the flags and views it touches need no
     * thread hop; onDestroy removes any pending poll.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 状态机
    private var role: LanSyncRole = LanSyncRole.NONE
    private var connected = false          // 是否已建立连接（HOST 启动成功 / CLIENT 握手成功）
    private var starting = false           // HOST 正在启动中
    private var searching = false          // CLIENT 正在搜索主机
    private var connecting = false         // CLIENT 正在连接主机
    /**
     * Seconds until the next discovery retry, taken from onRetrying. refreshUi shows the countdown
     * text only while searching and this value is above 0. onHostFound and onConnected reset it to
     * 0.
     */
    private var retryCountdownSec = 0

    /**
     * Host IP shown on the card, where an empty value displays as "--". It is set to localIp when
     * hosting and to the found or entered address as a client.
     */
    private var hostAddress: String = ""
    private var localIp: String = ""
    /**
     * Read from tvPillText right after inflation, before refreshUi first recolors it, so the
     * states that are not connected can restore the layout's own color.
     */
    private var defaultTextColor: Int = 0

    /**
     * Stays null until initLanSync runs. Every use goes through ?., so calls made earlier are
     * skipped silently.
     */
    private var lanSyncController: LanSyncController? = null
    /**
     * Created with the activity. startClock schedules on it and onDestroy cancels it.
     */
    private var clockTimer: Timer? = Timer()

    // 轮询相关
    private var retryRunnable: Runnable? = null   // 当前轮询 Runnable，用于取消
    private var retryCount: Int = 0                // 当前轮询次数

    /**
     * The order matters here. defaultTextColor must be captured before the first refreshUi, and
     * localIp must be read before initRoleState because startAsHost copies it. initLanSync must
     * also come before initRoleState, or the start calls would find a null controller.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved station and process selection skips straight to the order-source screen, and
        // binding is never inflated.
        if (isSetupDone()) {
            gotoOrderSourceActivity()
            return
        }
        binding = ActivitySelectKdsHostSetupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        defaultTextColor = binding.tvPillText.currentTextColor
        // A null local IP becomes an empty string. That shows as "--" and is also the last
        // fallback for the IP dialog hint.
        localIp = ClickUtil.getLocalIp() ?: ""
        startClock()
        initLanSync()
        bindClickListeners()
        refreshUi()
        initRoleState()
    }

    /**
     * Drops the pending host poll so it cannot run against a finished activity, then stops the
     * controller.
     */
    override fun onDestroy() {
        super.onDestroy()
        clockTimer?.cancel()
        retryRunnable?.let { mainHandler.removeCallbacks(it) }
        lanSyncController?.stop()
    }

    /** 页面启动时根据已有配置直接初始化角色状态：优先续接历史角色，没有则默认发现主机 */
    private fun initRoleState() {
        // A stored HOST role restarts hosting. CLIENT and NONE both start discovery.
        role = readLanSyncRole()
        hostAddress = KdsSettings.getLanSyncHostIp() ?: ""
        when (role) {
            LanSyncRole.HOST -> startAsHost()
            LanSyncRole.CLIENT -> startAsClient()
            LanSyncRole.NONE -> startAsClient()
        }
    }

    /** 绑定控件点击事件 */
    private fun bindClickListeners() {
        // Each listener rechecks isEnabled because refreshUi turns these off while busy or once
        // Next is allowed.
        binding.tvInputHostIp.setOnClickListener {
            if (binding.tvInputHostIp.isEnabled) {
                showIpInputDialog()
            }
        }
        binding.tvStartAsHost.setOnClickListener {
            if (binding.tvStartAsHost.isEnabled) {
                startAsHost()
            }
        }
        binding.ibNext.setOnClickListener {
            // Uses the same policy that refreshUi uses to enable ibNext. The setting flag is saved
            // only when the check passes.
            if (!KdsSetupPolicy.canProceed(role, connected)) return@setOnClickListener
            KdsSettings.setOpenHostClientSetting(true)
            gotoOrderSourceActivity()
        }
    }

    /** 跳转到选择订单源页面，并在跳转前确保 KdsRuntimeState 已初始化 */
    private fun gotoOrderSourceActivity() {
        // Settings are loaded before the next screen starts. finish removes this screen from the
        // back stack.
        KdsRuntimeState.loadSettings()
        startActivity(Intent(activity, SelectOrderSourceActivity::class.java))
        finish()
    }

    /** 启动时间刷新和顶部收银员信息初始化 */
    private fun startClock() {
        // Starts with no delay and repeats every 30 s on the timer thread, so the text update is
        // posted to the UI thread. substring(0, 16) keeps the first 16 characters, so the date
        // string must be at least that long.
        clockTimer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    binding.tvDateTime.setText(DateUtils.getCurrentDateStr().substring(0, 16))
                }
            }
        }, 0, 30 * 1000L)
        // 顶部收银员/工号信息
        binding.tvCashier.setText(KdsSettings.getLoginCashier().getName() + " " + KdsSettings.getLoginCashier().getJobNumber())
    }

    /**
     * A stored name that matches no enum constant makes valueOf throw, and the method then returns
     * NONE.
     */
    private fun readLanSyncRole(): LanSyncRole {
        return try {
            LanSyncRole.valueOf(KdsSettings.getLanSyncRole())
        } catch (e: Exception) {
            LanSyncRole.NONE
        }
    }

    /**
     * 根据当前 role/状态刷新 UI。
     * 由所有状态变化入口调用，保证 UI 一致。
     */
    private fun refreshUi() {
        if (!::binding.isInitialized) return
        // Only promotes connected to true when the controller reports a live connection; it never
        // clears the flag.
        if (!connected && lanSyncController?.isConnected() == true) {
            connected = true
        }

        // 本机 IP / 主机 IP
        binding.tvLocalIp.setText(if (localIp.isEmpty()) "--" else localIp)
        binding.tvHostIp.setText(if (hostAddress.isEmpty()) "--" else hostAddress)

        // 卡片状态
        if (role == LanSyncRole.HOST && connected) {
            binding.tvHostStatus.setText("本机主机")
            binding.tvDiscoverResult.setText("KDS 主机已设置")
            binding.tvDiscoverTip.setText("本机已作为 KDS 主机，可继续完成后续设置。")
            binding.tvPillText.setText("本机")
        } else if (role == LanSyncRole.HOST && starting) {
            binding.tvHostStatus.setText("启动中")
            binding.tvDiscoverResult.setText("正在启动 KDS 主机")
            binding.tvDiscoverTip.setText("请稍等，主机启动成功后可进入下一步。")
            binding.tvPillText.setText("启动中")
        } else if (role == LanSyncRole.CLIENT && connected) {
            binding.tvHostStatus.setText("已发现")
            binding.tvDiscoverResult.setText("已找到 KDS 主机")
            binding.tvDiscoverTip.setText("已连接到局域网 KDS 主机，可继续完成后续设置。")
            binding.tvPillText.setText("已连接")
        } else if (role == LanSyncRole.CLIENT && connecting) {
            binding.tvHostStatus.setText("连接中")
            binding.tvDiscoverResult.setText("正在连接 KDS 主机")
            binding.tvDiscoverTip.setText("已找到主机，正在建立连接。")
            binding.tvPillText.setText("连接中")
        } else if (searching && retryCountdownSec > 0) {
            binding.tvHostStatus.setText("搜索中")
            binding.tvDiscoverResult.setText("正在寻找 KDS 主机")
            binding.tvDiscoverTip.setText(
                    "$retryCountdownSec 秒后自动重试，也可以手动输入 IP 或设置本机为主机。")
            binding.tvPillText.setText("未找到")
        } else {
            binding.tvHostStatus.setText("搜索中")
            binding.tvDiscoverResult.setText("正在寻找 KDS 主机")
            binding.tvDiscoverTip.setText("请稍等，找到后会自动显示主机信息。")
            binding.tvPillText.setText("搜索中")
        }

        // 状态背景与胶囊文字颜色
        binding.tvHostStatus.setBackgroundResource(
            if (role == LanSyncRole.CLIENT && connected) R.drawable.v2_selector_pill_client_ok
            else if (role == LanSyncRole.HOST && connected) R.drawable.v2_selector_pill_host_online
            else R.drawable.v2_bg_blue_radius4
        )
        // The pill color changes only when connected. Every other state restores defaultTextColor.
        binding.tvPillText.setTextColor(
            if (role == LanSyncRole.CLIENT && connected) Color.parseColor("#00C466")
            else if (role == LanSyncRole.HOST && connected) Color.parseColor("#0099CC")
            else defaultTextColor
        )

        // 下一步按钮可用状态
        val canNext = KdsSetupPolicy.canProceed(role, connected)
        binding.ibNext.isEnabled = canNext
        binding.ibNext.alpha = if (canNext) 1f else 0.45f

        // 底部按钮可用状态：连接中或启动中时禁用手动输入、启动中时禁用设置本机为主机
        val clientBusy = connecting
        val hostBusy = starting
        // Once Next is allowed, both bottom actions turn off. Host start-up disables both, and
        // client connecting disables only manual input. Example: CLIENT with connecting true and
        // canNext false leaves input disabled but start-as-host enabled.
        binding.tvInputHostIp.isEnabled = !canNext && !hostBusy && !clientBusy
        binding.tvStartAsHost.isEnabled = !canNext && !hostBusy
        binding.tvInputHostIp.alpha = if (binding.tvInputHostIp.isEnabled) 1f else 0.45f
        binding.tvStartAsHost.alpha = if (binding.tvStartAsHost.isEnabled) 1f else 0.45f
    }

    /** 订单源是否已配置 */
    private fun isSetupDone(): Boolean {
        val stationUid = KdsSettings.getSelectedStationUid()
        val processUids = KdsSettings.getSelectedProcessUids()
        // Setup counts as done only when the station uid is 0 or more and the process uid string
        // is non-empty.
        return stationUid >= 0 && !TextUtils.isEmpty(processUids)
    }

    private fun showIpInputDialog() {
        val dialog = Dialog(this, R.style.customerDialog)
        val ipBinding = DialogKdsHostIpInputBinding.inflate(layoutInflater)
        dialog.setContentView(ipBinding.root)

        // The hint shows the current host address, or the local IP if there is none.
        ipBinding.etHostIp.setHint(if (hostAddress.isNotEmpty()) hostAddress else localIp)

        ipBinding.tvCancel.setOnClickListener { dialog.dismiss() }
        ipBinding.tvConfirm.setOnClickListener {
            val ipText = ipBinding.etHostIp.text?.toString() ?: ""
            // The entered text is resolved against the local IP. A null result shows an error
            // toast and leaves the dialog open for another try.
            val resolvedIp = IpAddressResolver.resolve(ipText, localIp)
            if (resolvedIp == null) {
                showToast(R.string.text_input_ip_error)
                return@setOnClickListener
            }
            dialog.dismiss()
            connectToHost(resolvedIp)
        }

        dialog.show()
    }

    /**
     * Resets the flags to discovery and leaves role as it is. onHostFound and onRetrying later set
     * CLIENT.
     */
    private fun startAsClient() {
        starting = false
        searching = true
        connecting = false
        connected = false
        refreshUi()
        lanSyncController?.startDiscovery()
    }

    /**
     * The loading dialog shown here is dismissed by onHostStarted, onDisconnected or
     * onConnectFailed.
     */
    private fun startAsHost() {
        role = LanSyncRole.HOST
        hostAddress = localIp
        starting = true
        searching = false
        connecting = false
        connected = false
        refreshUi()
        showLoading("正在启动 KDS 主机...")
        lanSyncController?.startHost()
    }

    /**
     * 开启 HOST 启动状态轮询：每 200ms 检查 connected，等待成功确认或超时。
     */
    private fun startHostPolling() {
        // Removes any earlier poll so two loops never run at once.
        retryRunnable?.let { mainHandler.removeCallbacks(it) }
        retryCount = 0

        // Each run reads isConnected. On success it clears starting and shows a toast. After 15
        // runs, the last at 3000 ms, it clears starting with connected still false, which leaves
        // the HOST role showing the searching texts. Otherwise it schedules itself again.
        val r = object : Runnable {
            override fun run() {
                retryCount++
                connected = lanSyncController?.isConnected() == true
                if (connected) {
                    starting = false
                    refreshUi()
                    showToast("KDS 主机启动成功")
                    retryRunnable = null
                    return
                }
                if (retryCount >= 15) {  // 最大重试 15 次（约 3 秒超时）
                    starting = false
                    refreshUi()
                    retryRunnable = null
                    return
                }
                mainHandler.postDelayed(this, 200L)
            }
        }
        retryRunnable = r
        mainHandler.postDelayed(r, 200L)
    }

    /**
     * Called from the IP dialog with the resolved address. Setting connecting disables manual
     * input until a callback clears it.
     */
    private fun connectToHost(host: String) {
        role = LanSyncRole.CLIENT
        hostAddress = host
        starting = false
        searching = false
        connecting = true
        connected = false
        refreshUi()
        showLoading("正在连接 KDS 主机...")
        lanSyncController?.connectTo(host)
    }

    private fun initLanSync() {
        // Each callback sets the flags first and then posts its UI work through runOnUiThread, so
        // callbacks may arrive off the main thread.
        lanSyncController = LanSyncController(this, object : LanSyncController.LanSyncCallback {
            // Leaves starting true. Success is confirmed by startHostPolling, not by this
            // callback.
            override fun onHostStarted() {
                role = LanSyncRole.HOST
                starting = true
                searching = false
                connecting = false
                hostAddress = localIp
                runOnUiThread {
                    dismissLoading()
                    refreshUi()
                    startHostPolling()
                }
            }

            override fun onHostFound(host: String) {
                role = LanSyncRole.CLIENT
                connected = false
                starting = false
                searching = false
                connecting = true
                retryCountdownSec = 0
                hostAddress = host
                runOnUiThread {
                    refreshUi()
                }
            }

            override fun onConnected(host: String) {
                role = LanSyncRole.CLIENT
                connected = true
                starting = false
                searching = false
                connecting = false
                retryCountdownSec = 0
                hostAddress = host
                runOnUiThread {
                    dismissLoading()
                    showToast("已成功连接到 KDS 主机")
                    refreshUi()
                }
            }

            // While the controller still reports connected, role is kept. Otherwise role falls
            // back to the stored setting. A toast is shown only for a non-empty reason.
            override fun onDisconnected(reason: String) {
                connected = lanSyncController?.isConnected() == true
                if (!connected) {
                    role = readLanSyncRole()
                }
                starting = false
                connecting = false
                runOnUiThread {
                    dismissLoading()
                    if (reason.isNotEmpty()) {
                        showToast(reason)
                    }
                    refreshUi()
                }
            }

            // Leaves role and searching unchanged, so the card falls back to whatever the current
            // role implies.
            override fun onConnectFailed() {
                connected = false
                starting = false
                connecting = false
                runOnUiThread {
                    dismissLoading()
                    refreshUi()
                }
            }

            // Returns to client search, and the nextRetrySec countdown appears on the card while
            // it is above 0.
            override fun onRetrying(attempt: Int, nextRetrySec: Int) {
                role = LanSyncRole.CLIENT
                connected = false
                starting = false
                searching = true
                connecting = false
                retryCountdownSec = nextRetrySec
                runOnUiThread {
                    dismissLoading()
                    refreshUi()
                }
            }

            override fun onClientJoined(clientId: String) {
            }

            override fun onJsonReceived(json: String) {
            }
        })
    }
}
