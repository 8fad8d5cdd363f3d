/*
 * Handles the LAN role chosen in a popup dialog by comparing it with the stored role. Choosing
 * host starts host mode unless the device is already the host. Choosing client starts client mode,
 * does nothing if already connected, or stops and reconnects when the client is offline. Choosing
 * none stops syncing and resets the UI.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import android.content.Intent
import android.os.Handler
import android.os.Looper
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole
import app.kds.KdsSettings
import app.kds2.BasePopupDialog
import lansync.AppLog

class LanRoleSwitchCallback(private val activity: MainFoodActivity) : BasePopupDialog.DialogCallback {
    override fun onResult(data: Intent?) {
        // If the intent is missing or the "type" extra is not a LanSyncRole, the method returns
        // with nothing changed.
        val targetRole = data?.getSerializableExtra("type") as? LanSyncRole ?: return
        // Any failure to read or parse the stored role counts as NONE, so choosing host or client
        // then takes the fresh-start branch.
        val currentRole = try { LanSyncRole.valueOf(KdsSettings.getLanSyncRole()) } catch (e: Exception) { LanSyncRole.NONE }
        when (targetRole) {
            LanSyncRole.HOST -> {
                if (currentRole == LanSyncRole.HOST) {
                    AppLog.d("[APP] 当前已是主机模式，无需切换")
                    activity.showToast("当前已是主机模式")
                } else {
                    // connectFailed is set before updateLanStatus so the refresh sees it, and
                    // HostStartPoller clears it again.
                    activity.connectFailed = true
                    activity.updateLanStatus()
                    activity.showLoading("正在启动主机模式...")
                    activity.kdsHelper?.startHost()
                }
            }
            LanSyncRole.CLIENT -> {
                if (currentRole == LanSyncRole.CLIENT) {
                    if (activity.clientConnected) {
                        AppLog.d("[APP] 当前已连接主机，无需重连")
                        activity.showToast("当前已连接主机")
                    } else {
                        AppLog.d("[APP] 分机离线，开始重试连接主机")
                        activity.updateLanStatus()
                        // The operate dialog, if one is open, gets all four client flags before
                        // the reconnect starts.
                        activity.operateDialog?.updateStatus(
                            activity.clientConnected,
                            activity.clientReconnecting,
                            activity.clientRetrying,
                            activity.clientConnecting
                        )
                        activity.kdsHelper?.stopSync()
                        // The reconnect is posted to the main looper 500 ms after stopSync, so
                        // connectLanHost runs on the main thread after the stop call has returned.
                        Handler(Looper.getMainLooper()).postDelayed({ activity.connectLanHost("正在重新连接主机，搜索主机中...") }, 500L)
                    }
                } else {
                    activity.showLoading("正在启动分机模式，搜索主机中...")
                    activity.kdsHelper?.startClient()
                }
            }
            LanSyncRole.NONE -> {
                activity.showLoading("正在停止主分机连接...")
                activity.kdsHelper?.stopSync()
                activity.connectFailed = false
                // The UI changes are wrapped in runOnUiThread so the loading view is hidden and
                // the status refreshed on the UI thread.
                activity.runOnUiThread {
                    activity.hideLoading()
                    activity.showToast("已停止主分机连接")
                    activity.updateLanStatus()
                }
            }
            else -> {}
        }
    }

    /**
     * Dismissing the role dialog leaves the current role and UI as they are.
     */
    override fun onCancel() {}
}
