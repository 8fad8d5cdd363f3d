/*
 * Asks the server for the newest version for the logged-in account and, if it is newer than the
 * installed build and not yet expired, downloads and installs it. checkUpdate signs the request,
 * creates the UpdateDownloader on a usable reply, and then takes one of two paths. The silent path
 * downloads at once and asks before installing. The confirmed path asks first through
 * UpdateConfirmCallback and installs as soon as the download finishes. The nested callbacks read
 * the fields downloader, upgradeDialog and quiet back through their checker reference, and release
 * closes the downloader and progress dialog.
 */
package app.kds2

import android.content.Intent
import android.text.TextUtils
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.view.UpdateDialogFragment
import cn.valririo.www.util.ClickUtil
import cn.valririo.www.util.DigestUtils
import cn.valririo.www.util.GsonUtils
import cn.valririo.www.vo.SdkUpgrade
import config.AppConfig
import api.PayConstants
import http.ApiCallback
import http.ApiRequester
import logging.Logger
import upgrade.UpdateDownloader
import java.util.HashMap
import java.util.Locale

/**
 * KDS App 升级检查器。
 *
 * 向服务端查询当前账号的最新版本，若有未过期的新版本则下载并安装：
 *  - quiet == 1 → 跳过确认直接下载，下载完成后弹 [WarningDialogFragment] 询问是否安装
 *  - 否则 → 先弹 [WarningDialogFragment] 让用户确认升级，下载完成后直接安装
 */
class KdsUpgradeChecker(
    private val activity: BaseActivity,
    private val flavor: String
) {

    /**
     * Created anew on each check that finds an update; it stays null when no newer version is
     * found, so download and install calls through it are skipped.
     */
    private var downloader: UpdateDownloader? = null
    private var upgradeDialog: UpdateDialogFragment? = null
    /**
     * Read by DownloadProgressListener.success to choose between installing at once and asking
     * first.
     */
    private var quiet = false

    /**
     * 发起一次升级检查。
     *
     * @param manual true=用户主动触发，需要 Toast 反馈
     *               "已是最新版本" / 错误信息；false=自动检测，只记录日志，
     *               不打扰用户。
     */
    fun checkUpdate(manual: Boolean = true) {
        // Reset at the start of every check so a silent result from an earlier check does not
        // carry over.
        quiet = false
        val params = HashMap<String, String>(3)
        // For example, flavor "food" gives "ANDROID_PAD_FOOD"; the upper-casing uses the device's
        // default locale.
        params["clientType"] = "ANDROID_PAD_${flavor.uppercase(Locale.getDefault())}"
        params["account"] = AppConfig.loginAccount.account
        // The signature covers the JSON of this same params map, keyed with the account password,
        // and is sent along with the request.
        val digest = DigestUtils.sign(GsonUtils.getGson().toJson(params), AppConfig.loginAccount.password)
        ApiRequester.request(
            PayConstants.buildUrl(PayConstants.baseUrl, "pos/v1/version/queryLatestUserUpdateVersion"),
            activity,
            params,
            SdkUpgrade::class.java,
            null,
            digest,
            object : ApiCallback {
                override fun success(apiRespondData: ApiRespondData<*>) {
                    if (!apiRespondData.isSuccess) {
                        reportCheckFailed(manual, apiRespondData.allErrorMessage)
                        return
                    }
                    // A result of any other type is treated the same as a missing one.
                    val sdkUpgrade = apiRespondData.result as? SdkUpgrade
                    // An update is offered only if its edition is strictly greater than the
                    // installed version code and it expires later than now; for example, edition
                    // 120 against installed 120 counts as up to date.
                    if (sdkUpgrade == null ||
                        sdkUpgrade.edition <= ClickUtil.getVerCode() ||
                        sdkUpgrade.expiredDateTime <= ClickUtil.getTimeNow()
                    ) {
                        reportUpToDate(manual)
                        return
                    }

                    // 服务端推送了新版本且未过期：准备 downloader，进入提示阶段
                    downloader = UpdateDownloader(activity).apply {
                        setDownloadListener(DownloadProgressListener(this@KdsUpgradeChecker))
                    }

                    // quiet is nullable, so only an explicit 1 takes the silent path; null or any
                    // other value leads to the confirmation dialog.
                    if (sdkUpgrade.quiet != null && sdkUpgrade.quiet == 1) {
                        // 静默升级：跳过确认直接下载并展示进度，下载完成后再询问安装
                        quiet = true
                        upgradeDialog = UpdateDialogFragment.newInstance().apply {
                            display(this@KdsUpgradeChecker.activity)
                        }
                        downloader?.download(
                            sdkUpgrade.url,
                            sdkUpgrade.edition,
                            ClickUtil.getAppName() + sdkUpgrade.edition,
                            ClickUtil.getAppName()
                        )
                        return
                    }

                    val news = sdkUpgrade.news
                    // Falls back to a generic message built from the app name when the server
                    // sends no release notes.
                    val updateMessage = if (TextUtils.isEmpty(news)) {
                        activity.getString(R.string.app_upgrade, ClickUtil.getAppName())
                    } else {
                        news
                    }
                    val warningDialog = WarningDialogFragment.newInstance(
                        activity.getString(R.string.title_new_vsesion),
                        updateMessage
                    )
                    warningDialog.setConfirmText(activity.getString(R.string.text_app_upgrade))
                    warningDialog.display(activity)
                    // Nothing is downloaded until the user confirms; cancelling or dismissing
                    // leaves the prepared downloader unused.
                    warningDialog.setDialogCallback(UpdateConfirmCallback(this@KdsUpgradeChecker, sdkUpgrade))
                }

                // Request errors are reported the same way as an unsuccessful reply.
                override fun error(apiRespondData: ApiRespondData<*>) {
                    reportCheckFailed(manual, apiRespondData.allErrorMessage)
                }
            }
        )
    }

    /**
     * 释放下载器并关闭升级进度对话框。
     */
    fun release() {
        // Either field may still be null if no update was found, and that step is then skipped.
        downloader?.release()
        upgradeDialog?.dismissAllowingStateLoss()
    }

    // ---------- 反馈 ----------

    private fun reportUpToDate(manual: Boolean) {
        // Manual checks show a toast, while automatic checks only write a log line.
        if (manual) {
            activity.showToast("已经是最新版本了")
        } else {
            Logger.getInstance().log("KDS自动检测升级：当前已是最新版本，flavor=$flavor")
        }
    }

    private fun reportCheckFailed(manual: Boolean, message: String?) {
        if (manual) {
            activity.showToast(activity.getString(R.string.query_new_version_error))
        } else {
            Logger.getInstance().log("KDS自动检测升级失败：flavor=$flavor, msg=${message ?: ""}")
        }
    }

    // ---------- 内部回调 ----------

    /**
     * 用户点击"更新"按钮：开始下载并显示进度对话框。
     */
    private class UpdateConfirmCallback(
        private val checker: KdsUpgradeChecker,
        private val upgrade: SdkUpgrade
    ) : BaseDialogFragment.DialogCallback {

        /**
         * Uses the checker's downloader, which checkUpdate created before this dialog was shown.
         */
        override fun onConfirmed(data: Intent?) {
            val act = checker.activity
            act.showToast(act.getString(R.string.app_updating))
            checker.upgradeDialog = UpdateDialogFragment.newInstance().apply {
                display(act)
            }
            checker.downloader?.download(
                upgrade.url,
                upgrade.edition,
                ClickUtil.getAppName() + upgrade.edition,
                ClickUtil.getAppName()
            )
        }

        override fun onCancelled() {
        }

        override fun onDismissed() {
        }
    }

    /**
     * 下载进度监听：
     *  - 100% 时关闭升级进度对话框；
     *  - 非静默 → 直接拉起系统安装；
     *  - 静默升级 → 弹 [WarningDialogFragment] 让用户确认安装。
     */
    private class DownloadProgressListener(
        private val checker: KdsUpgradeChecker
    ) : UpdateDownloader.DownloadListener {

        override fun onProgress(current: Int, max: Int) {
            // Multiplies as Long before dividing so current * 100 cannot overflow Int; for
            // example, 512 of 2048 gives 25, and a max of 0 throws ArithmeticException.
            val progress = (current * 100L / max).toInt()
            checker.upgradeDialog?.setProgress(progress)
            // The dialog is dismissed at 100%, and success dismisses it again as well.
            if (progress >= 100) {
                checker.upgradeDialog?.dismissAllowingStateLoss()
            }
        }

        override fun success() {
            // 下载成功后先关闭升级进度对话框
            checker.upgradeDialog?.dismissAllowingStateLoss()
            // On the confirmed path the user has already agreed, so the install starts at once; on
            // the silent path the user is asked first.
            if (!checker.quiet) {
                checker.downloader?.install()
            } else {
                val installDialog = WarningDialogFragment.newMessageInstance(
                    checker.activity.getString(R.string.message_install_app)
                )
                installDialog.display(checker.activity)
                installDialog.setDialogCallback(InstallDialogCallback(checker))
            }
        }

        /**
         * 安装确认回调：用户确认后拉起系统安装。
         */
        private class InstallDialogCallback(
            private val checker: KdsUpgradeChecker
        ) : BaseDialogFragment.DialogCallback {
            override fun onConfirmed(data: Intent?) {
                // Only a confirm installs; cancelling leaves the downloaded file uninstalled.
                checker.downloader?.install()
            }

            override fun onCancelled() {
            }

            override fun onDismissed() {
            }
        }
    }

    /**
     * Only wraps the constructor, so each call returns a new checker with its own state.
     */
    companion object UpgradeCheckerFactory {

        /**
         * 创建 KDS 升级检查器。
         *
         * @param activity  宿主 Activity（BaseActivity 子类）。
         * @param flavor    客户端 flavor，拼入请求的 clientType。
         */
        fun create(activity: BaseActivity, flavor: String): KdsUpgradeChecker {
            return KdsUpgradeChecker(activity, flavor)
        }
    }
}
