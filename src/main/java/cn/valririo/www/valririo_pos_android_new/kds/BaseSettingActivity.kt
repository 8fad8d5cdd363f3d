/*
 * Base activity for KDS settings screens that reapplies saved settings and uploads logs.
 * startSettings reloads configuration on a background thread. When a user is logged in, it also
 * recreates the scale, reloads app config, restarts the presentation service and refreshes the
 * sync flag. It always ends with RESULT_OK and finish on the UI thread. uploadLog runs the upload
 * on TaskExecutor and restores the UI afterwards.
 */
package cn.valririo.www.valririo_pos_android_new.kds

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import driver.NoOpScaleDriver
import config.AppConfig
import settings.AppSettings
import app.kds.ConfigStore
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import executor.TaskExecutor
import hardware.secondary_display.PresentationService
import logupload.LogUploader
import cleanup.DataCleaner
import sync.DeviceSyncChecker
import debug.DebugLog
import scale.ScaleFactory

/**
 * KDS 设置 Activity 基类
 *
 * 功能：
 * - startSettings(): 启动设置保存流程（线程中执行）
 * - replaceFragment(): 切换 Fragment
 * - uploadLog(): 上传日志
 */
open class BaseSettingActivity : BaseActivity() {

    /**
     * Set before the worker thread starts, so a repeated startSettings call returns at once.
     */
    private var settingInProgress = false
    /**
     * Cleared on the UI thread once the upload returns. While it is true, further calls only show
     * a toast.
     */
    private var logUploading = false

    /**
     * 启动设置保存流程。
     * 在后台线程中重新加载配置并重启相关服务。
     * 子类可通过 override 自定义。
     */
    open fun startSettings() {
        if (settingInProgress) return
        settingInProgress = true

        showLoading("设置中...")
        Thread {
            ConfigStore.reload(applicationContext)

            val user = AppSettings.getCurrentUser()
            AppConfig.loginUser = user

            // With no current user the reconnect steps are skipped, but the pause and the
            // RESULT_OK finish below still run.
            if (user != null) {
                ManagerApp.setState(1)

                // 重新连接电子秤
                AppConfig.scale?.close()
                AppConfig.scale = ScaleFactory.create()
                AppConfig.applyScaleConfig(AppConfig.scaleConfig)

                ManagerApp.getInstance().reloadConfig()

                // Stopping and then starting the service restarts it after the config reload
                // above.
                stopService(Intent(context, PresentationService::class.java))
                startService(Intent(context, PresentationService::class.java))

                DataCleaner.clean()

                AppConfig.deviceSynced = DeviceSyncChecker.isInSync()

                runOnUiThread { restartScaleDriver() }
            }

            DebugLog.info("######")
            try {
                // A fixed 456 ms pause before the loading dialog is dismissed.
                SystemClock.sleep(456L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            runOnUiThread {
                dismissLoading()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }.start()
    }

    /** 服务器设置（TypeCode 6663）后重新加载设置 */
    override fun onProcessSwitched() = startSettings()

    /**
     * 切换 Fragment
     */
    protected open fun replaceFragment(contentViewId: Int, fragment: BaseFragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        // A null fragment throws NullPointerException here. commitAllowingStateLoss lets the swap
        // run even after the state is saved, but the change may then be lost on restore.
        transaction.replace(contentViewId, fragment!!)
        transaction.commitAllowingStateLoss()
    }

    /**
     * 上传日志（防并发）
     */
    fun uploadLog() {
        if (logUploading) {
            ManagerApp.getInstance().showToast(R.string.upload_log_already)
            return
        }
        logUploading = true
        showLoadingRes(R.string.log_upload_ing)

        TaskExecutor.getInstance().execute {
            LogUploader.getInstance().upload()
            runOnUiThread {
                logUploading = false
                ManagerApp.getInstance().showToast(R.string.upload_log_already)
                dismissLoading()
            }
        }
    }

    private fun restartScaleDriver() {
        if (AppConfig.scaleDriver.javaClass != NoOpScaleDriver::class.java) {
            // The driver is stopped, initialised and started in that order. As in
            // BaseMainActivity, only an instance whose class is exactly NoOpScaleDriver is
            // skipped.
            AppConfig.scaleDriver.stop()
            AppConfig.scaleDriver.init()
            AppConfig.scaleDriver.start()
        }
    }
}
