/*
 * Runs an update check when the activity is created. It first sends a signed request for an update
 * assigned to the logged-in account, and falls back to VersionChecker when that gives nothing
 * usable; both paths end in showUpdatePrompt. showUpdatePrompt sets up the downloader and then
 * either starts a silent download (forced update on Wi-Fi) or asks the user first, and downloadApk
 * shows the progress dialog. When the download finishes, the flags autoDownload, forceUpdate and
 * resumeInstallApk decide whether to install at once, show promptInstall, or wait for onResume.
 * onDestroy releases the downloader.
 */
package cn.valririo.www.valririo_pos_android_new.base

import upgrade.UpdateDownloader
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.view.UpdateDialogFragment
import cn.valririo.www.util.SystemUtil
import cn.valririo.www.util.DigestUtils
import cn.valririo.www.util.GsonUtils
import cn.valririo.www.util.VersionChecker
import cn.valririo.www.vo.SdkUpgrade
import cn.valririo.www.vo.SdkVersion
import http.ApiCallback
import http.ApiRequester
import config.AppConfig
import api.PayConstants
import logging.Logger
import res.ResUtils

class UpgradeCheckActivity : BaseActivity() {
    /**
     * This is the fallback result: quiet == 1 marks a forced update, and a null title or news
     * becomes "" so showUpdatePrompt can put in its default texts where it shows a dialog.
     */
    val versionCheckCallback = object : VersionChecker.VersionCallback {
        override fun onVersionFound(sdkVersion: SdkVersion) {
            val isForceUpgrade = sdkVersion.quiet == 1
            val url = sdkVersion.url
            val version = sdkVersion.number
            val title = sdkVersion.title
            val desc = sdkVersion.news
            showUpdatePrompt(isForceUpgrade, url, version, title ?: "", desc ?: "")
        }
    }

    private var downloader: UpdateDownloader? = null
    private var autoDownload = false       // 已经发起了自动下载，下载完成时需要先检查是否是强制更新
    private var resumeInstallApk = false    // 已经下载完成，在恢复时再发起安装。用于从下载过程中切换的情况
    /**
     * Set by each showUpdatePrompt call and read by promptInstall to pick the message and to block
     * cancelling.
     */
    private var forceUpdate = false
    /**
     * Progress dialog created only by downloadApk; it stays null for automatic downloads, so
     * onProgress and success skip it then.
     */
    var updateDialog: UpdateDialogFragment? = null

    /**
     * 检查更新
     */
    private fun checkUpdate() {
        Log.i("upgrade---->", "checkUpdate start")
        val params = HashMap<String, String>(3)
        params["account"] = AppConfig.loginAccount.account
        params["clientType"] = "ANDROID_PAD_" + "kdsV2PospalFood".uppercase()
        // The signature covers the JSON of exactly these params, keyed with the account password,
        // so any entry added after this line would not match the signed text.
        val signature = DigestUtils.sign(GsonUtils.getGson().toJson(params), AppConfig.loginAccount.password)
        ApiRequester.request(
            PayConstants.buildUrl(PayConstants.baseUrl, "pos/v1/version/queryLatestUserUpdateVersion"),
            this,
            params,
            SdkUpgrade::class.java,
            null, signature,
            object : ApiCallback {
                // Every outcome that shows no account update leads to VersionChecker: a failed
                // response, a missing url, edition or expiry, a version that is not newer or is
                // expired, and a transport error.
                override fun success(sdkRespondData: ApiRespondData<*>) {
                    Log.i("upgrade---->", sdkRespondData.getRaw())
                    if (sdkRespondData.isSuccess()) {
                        val result = sdkRespondData.result as SdkUpgrade?
                        if (result == null || TextUtils.isEmpty(result.url) || TextUtils.isEmpty(result.edition) || TextUtils.isEmpty(result.expiredDateTime)) {
                            Logger.i("云端未配置该账号UserUpdateVersion或该更新已过期")
                            VersionChecker.instance.checkUpdate(thisActivity, true, false, versionCheckCallback)
                            return
                        }
                        // 是否有新版本，是否过期
                        if (result.edition.compareTo(SystemUtil.getVerCode()) > 0 && result.expiredDateTime.compareTo(SystemUtil.getTimeNow()) > 0) {
                            // A null quiet counts as optional. The title is passed empty so that a
                            // dialog, if shown, uses the default title resource.
                            showUpdatePrompt(result.quiet != null && result.quiet == 1, result.url, result.edition, "", result.news ?: "")
                        } else {
                            Logger.i("已经是最新版本了")
                            VersionChecker.instance.checkUpdate(thisActivity, true, false, versionCheckCallback)
                        }
                    } else {
                        showToast(sdkRespondData.allErrorMessage)
                        VersionChecker.instance.checkUpdate(thisActivity, true, false, versionCheckCallback)
                    }
                }

                override fun error(apiRespondData: ApiRespondData<*>) {
                    showToast(apiRespondData.allErrorMessage)
                    VersionChecker.instance.checkUpdate(thisActivity, true, false, versionCheckCallback)
                }
            }
        )
    }

    /**
     * 显示更新提示
     * @param title     标题
     * @param news      提示内容
     * @param isForceUpdate   是否强制更新
     * @param version   版本号
     * @param downUrl   下载地址
     */
    private fun showUpdatePrompt(isForceUpdate: Boolean, downUrl: String, version: String, title: String, news: String) {
        var title = title
        var news = news
        // Each prompt replaces the downloader, and its listener reads the activity's flags at the
        // time the download finishes.
        downloader = UpdateDownloader(this)
        downloader!!.setDownloadListener(object : UpdateDownloader.DownloadListener {
            override fun onProgress(currentByte: Int, totalByte: Int) {
                // Long arithmetic keeps currentByte * 100 from overflowing Int on large files; for
                // example 5,000 of 20,000 bytes gives 25.
                val percent = currentByte * 100L / totalByte
                Logger.i("下载进度>>>>>$percent%")
                if (updateDialog != null) {
                    updateDialog!!.setProgress(percent.toInt())
                }
            }

            // A manual download installs right away. An automatic one asks through promptInstall
            // if the activity is in the foreground, and otherwise sets resumeInstallApk so
            // onResume asks later.
            override fun success() {
                updateDialog?.dismissAllowingStateLoss()
                if (!this@UpgradeCheckActivity.autoDownload) {
                    Logger.i("onApkDownloadCompleteEvent installApk")
                    downloader!!.install()
                } else if (this@UpgradeCheckActivity.isForeground) {
                    Logger.i("onApkDownloadCompleteEvent showInstallApkDialog")
                    promptInstall()
                } else {
                    Logger.i("onApkDownloadCompleteEvent resume2InstallApk")
                    resumeInstallApk = true
                }
            }
        })
        // A forced update on Wi-Fi downloads with no dialog or progress display. Off Wi-Fi the
        // user must confirm first, but forceUpdate stays set either way.
        if (isForceUpdate) {
            forceUpdate = true
            if (SystemUtil.isWifiConnected(thisActivity)) {
                autoDownload = true
                downloader!!.download(
                    downUrl, version, SystemUtil.getAppName() + version, SystemUtil.getAppName()
                )
            } else {
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.title_new_vsesion)
                }
                val warningDialog = WarningDialogFragment.newInstance(title, getString(R.string.tips_no_wifi_update))
                warningDialog.setConfirmText(getString(R.string.update_now))
                warningDialog.show(thisActivity)
                // Only confirm acts; cancel and neutral just close the dialog and leave the update
                // undone.
                warningDialog.setCallback(object : BaseDialogFragment.Callback {
                    override fun onCancel() {
                    }

                    override fun onNeutral() {
                    }

                    override fun onConfirm(data: Intent?) {
                        downloadApk(downUrl, version)
                    }
                })
            }
        } else {
            forceUpdate = false
            // For an optional update, empty news becomes the app-name upgrade message and an empty
            // title becomes the default title.
            if (TextUtils.isEmpty(news)) {
                news = getString(R.string.app_upgrade, SystemUtil.getAppName())
            }
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.title_new_vsesion)
            }
            val warningDialog = WarningDialogFragment.newInstance(title, news)
            warningDialog.setConfirmText(getString(R.string.update_now))
            warningDialog.show(thisActivity)
            warningDialog.setCallback(object : BaseDialogFragment.Callback {
                override fun onCancel() {
                }

                override fun onNeutral() {
                }

                override fun onConfirm(data: Intent?) {
                    downloadApk(downUrl, version)
                }
            })
        }
    }

    /**
     * 提醒安装
     */
    private fun promptInstall() {
        val warningDialog = WarningDialogFragment.newInstance(
            getString(R.string.hint_apk_install_now),
            ResUtils.getString(if (forceUpdate) R.string.force_install_app_hint else R.string.message_install_app_hint)
        )
        // A forced install prompt can't be dismissed by the cancel button or by touching outside
        // it.
        if (forceUpdate) {
            warningDialog.setHideCancel(true)
            warningDialog.setCancelOnTouchOutside(false)
        }
        warningDialog.show(thisActivity)
        warningDialog.setCallback(object : BaseDialogFragment.Callback {
            override fun onConfirm(data: Intent?) {
                downloader!!.install()
                // Set after starting the install, so returning to this activity shows the install
                // prompt again through onResume.
                resumeInstallApk = true
            }

            override fun onCancel() {
            }

            override fun onNeutral() {
            }
        })
    }


    /**
     * 开始下载
     * @param downUrl   下载地址
     * @param newVersion    版本号
     */
    private fun downloadApk(downUrl: String?, newVersion: String?) {
        // Starts the download, then swaps any existing progress dialog for a fresh one that
        // onProgress updates.
        downloader!!.download(downUrl, newVersion, SystemUtil.getAppName() + newVersion, SystemUtil.getAppName())
        updateDialog?.dismissAllowingStateLoss()

        updateDialog = UpdateDialogFragment.newInstance()
        updateDialog?.show(thisActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The downloader exists only if a prompt was shown.
        if (downloader != null) {
            downloader!!.release()
        }
    }

    protected override fun onResume() {
        super.onResume()
        Logger.i("onResume resume2InstallApk = $resumeInstallApk")
        if (resumeInstallApk) {
            // Cleared before prompting, so each deferred install is prompted once per time the
            // flag is set.
            resumeInstallApk = false
            promptInstall()
        }
    }
}
