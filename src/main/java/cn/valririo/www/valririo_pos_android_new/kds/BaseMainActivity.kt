/*
 * Base activity for KDS screens that runs the upgrade check, the double-press back exit and two
 * ways of leaving the account. initBase starts the upgrade checker once, and onDestroy releases
 * it. logout clears stored device, session and LAN-sync settings, caches and the local database on
 * the calling thread. It then opens WelcomeActivity on the UI thread. exitOrLogout either finishes
 * the activity or, after setLogoutPending(true), deletes local data on a background thread; the
 * empty open hooks are for subclasses.
 */
package cn.valririo.www.valririo_pos_android_new.kds

import android.content.Intent
import driver.NoOpScaleDriver
import config.AppConfig
import settings.AppSettings
import app.kds.KdsPaths
import app.kds.KdsSettings
import app.kds2.AppFlags
import app.kds2.KdsUpgradeChecker
import common.ActivityRouter
import res.ResUtils
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InitEvent
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog
import cn.valririo.www.valririo_pos_android_new.activity.loginout.WelcomeActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.util.FileUtils
import model.ModelFileUtil
import kitchen.LocalDatabase
import config.CategoryConfig
import navigation.IntentNavigator
import cleanup.DataCleaner
import debug.DebugLog
import logging.Logger
import java.io.File

/**
 * KDS 主 Activity 基类
 */
open class BaseMainActivity : BaseActivity() {

    /**
     * Created by initUpgradeChecker and released in onDestroy; stays null until the checker first
     * starts.
     */
    private var upgradeChecker: KdsUpgradeChecker? = null

    /**
     * Time of the last back press that showed the exit toast. At 0 the first press always falls
     * outside the window.
     */
    private var lastBackPressTime: Long = 0

    private var logoutPending = false

    /**
     * Set true when the logout cleanup starts and read through isExiting; nothing in this class
     * sets it back to false.
     */
    private var exiting = false

    /**
     * 开始交班
     */
    fun showHandoverDialog() {
        // The dialog and the navigator call both get this tag, built from tempPath plus a fixed
        // suffix.
        val tag = tempPath + "handover"
        LoadingDialog.create(tag, ResUtils.getString(R.string.handover_ing)).show(context)
        IntentNavigator.open(context, null, tag)
    }

    open fun onDataRefresh() {}

    open fun showServiceCheck() {
        DebugLog.info("${AppFlags.heartbeatTimeout.toInt()}ms，检测服务")
    }

    open fun reportHeartbeat() {
        DebugLog.info("心跳上报")
    }

    /** KDS 页面公共初始化：自动升级检查 */
    fun initBase() {
        initUpgradeChecker()
    }

    // 仅首次调用时创建升级检查
    protected fun initUpgradeChecker() {
        // The flag is set only when KDS is enabled. A call made while it is disabled leaves the
        // flag false, so a later call can still start the checker.
        if (!upgradeCheckerStarted && CategoryConfig.isKdsEnabled()) {
            upgradeCheckerStarted = true
            upgradeChecker?.release()
            upgradeChecker = KdsUpgradeChecker.create(context, "kdsV2PospalFood")
            upgradeChecker?.checkUpdate(false)
        }
    }

    private var upgradeCheckerStarted = false

    /**
     * 注销（退出账号）
     */
    fun logout() {
        // 清除已保存的设备与会话信息
        clearCredentials()
        resetLanSyncConfig()

        // Passing null removes every pending callback and message on the app handler, so nothing
        // queued earlier runs after the session is cleared.
        ManagerApp.getInstance().handler.removeCallbacksAndMessages(null)

        AppFlags.logoutFlag = false

        CategoryConfig.clearCache()
        AppConfig.clearSession()
        // Reload runs after the cache and session are cleared, so it sees the logged-out state.
        CategoryConfig.reload()

        LocalDatabase.reset()

        ManagerApp.setState(1)

        Logger.getInstance().error(getString(R.string.log_logout_account))

        // Navigation is posted to the UI thread because logout itself may run on any thread.
        runOnUiThread { goToWelcome() }
    }

    private fun clearCredentials() {
        KdsSettings.setMakeDevIp("")
        KdsSettings.setControlDevIp("")
        KdsSettings.setLastCheckLocalIp("")
        KdsSettings.setLastQueryCrossStorePrintInfoDateTime("")
        AppSettings.setSessionKey("")
        AppSettings.setSessionSecret("")
    }

    private fun resetLanSyncConfig() {
        // LAN 同步角色重置为不同步
        KdsSettings.setLanSyncRole(LanSyncRole.NONE.toString())

        // 工作台选择重置为默认
        KdsSettings.setScreenType(0)
        KdsSettings.setSelectedStationUid(0L)
        KdsSettings.setSelectedProcessUids("")
    }

    open fun onOrderReceived(order: KitchenOrderMo) {}

    open fun onSyncStarted() {}
    open fun onSyncStopped() {}

    override fun onDestroy() {
        upgradeChecker?.release()
        super.onDestroy()
    }

    /**
     * 退出：待注销时清除账号信息，否则直接退出
     */
    fun exitOrLogout() {
        AppConfig.config.saveState()
        AppConfig.loggedIn = false
        AppFlags.sessionActive = false

        if (logoutPending) {
            // This branch does not finish the activity. It shows a loading dialog and hands the
            // work to cleanupAfterExit.
            startLogoutFlow()
        } else {
            // 默认直接退出
            ActivityRouter.navigator.finishActivity(context)
            finish()
        }
    }

    /**
     * 返回键：无弹窗时需连按两次才退出
     */
    override fun onBackPressed() {
        // 判断当前是否有 Dialog 弹窗
        if (dialog != null) {
            super.onBackPressed()
        } else {
            // 没有 Dialog：两次返回键退出
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast(getString(R.string.click_again_to_exit))
                lastBackPressTime = System.currentTimeMillis()
            } else {
                super.onBackPressed()
                ManagerApp.onBackExit()
            }
        }
    }

    fun isExiting(): Boolean = exiting

    fun setLogoutPending(value: Boolean) { logoutPending = value }

    private fun startLogoutFlow() {
        DebugLog.info("清除账号信息中……")
        exiting = true
        showLoading(getString(R.string.exiting))
        // File deletion and the event post run on a plain background thread, off the UI thread.
        Thread { cleanupAfterExit() }.start()
    }

    private fun cleanupAfterExit() {
        DataCleaner.clean()
        // The driver stop is only posted to the UI thread and not awaited, so the deletions below
        // may run before it.
        runOnUiThread { stopScaleDriver() }

        // 清除本地目录
        FileUtils.delete(File(ModelFileUtil.cacheDir))
        FileUtils.delete(File(ModelFileUtil.outputDir))
        FileUtils.delete(File(ModelFileUtil.modelDir))

        FileUtils.delete(File(KdsPaths.logDir))

        CategoryConfig.release()
        BusProvider.getInstance().post(InitEvent(6))
    }

    private fun goToWelcome() {
        dismissLoading()
        finish()
        val intent = Intent(context, WelcomeActivity::class.java)
        intent.putExtra("relogin", true)
        startActivity(intent)
    }

    private fun stopScaleDriver() {
        // The check compares the exact runtime class, so only a driver that is exactly
        // NoOpScaleDriver is skipped; a subclass is still stopped.
        if (AppConfig.scaleDriver.javaClass != NoOpScaleDriver::class.java) {
            AppConfig.scaleDriver.stop()
        }
    }
}
