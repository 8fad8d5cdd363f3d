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
        val targetRole = data?.getSerializableExtra("type") as LanSyncRole
        // A missing or unknown stored role falls back to NONE instead of throwing.
        val currentRole = try { LanSyncRole.valueOf(KdsSettings.getLanSyncRole()) } catch (e: Exception) { LanSyncRole.NONE }
        when (targetRole) {
            LanSyncRole.HOST -> {
                // Choosing host again only informs the user, and the host is not restarted.
                if (currentRole == LanSyncRole.HOST) {
                    AppLog.d("[APP] 当前已是主机模式，无需切换")
                    activity.showToast("当前已是主机模式")
                } else {
                    // Printing is set and the board refreshed before the host starts.
                    MainFoodActivity.setPrinting(activity, true)
                    MainFoodActivity.doKitchenRefresh(activity)
                    activity.showLoading("正在启动主机模式...")
                    MainFoodActivity.getKitchenSettings(activity)?.startHost()
                }
            }
            LanSyncRole.CLIENT -> {
                if (currentRole == LanSyncRole.CLIENT) {
                    // A client that is already connected needs nothing; an offline client
                    // refreshes its status, stops sync and then shows the search text.
                    if (MainFoodActivity.isMergeEnabledNow(activity)) {
                        AppLog.d("[APP] 当前已连接主机，无需重连")
                        activity.showToast("当前已连接主机")
                    } else {
                        AppLog.d("[APP] 分机离线，开始重试连接主机")
                        MainFoodActivity.refreshPanel(activity)
                        MainFoodActivity.getSyncController(activity)?.updateStatus(
                            MainFoodActivity.isMergeEnabledNow(activity),
                            MainFoodActivity.isHiddenRefreshNow(activity),
                            MainFoodActivity.isFinishedBoardShown(activity),
                            MainFoodActivity.isRefreshingNow(activity)
                        )
                        MainFoodActivity.getKitchenSettings(activity)?.stopSync()
                        // The search text is posted to the main looper with a 500 ms delay.
                        Handler(Looper.getMainLooper()).postDelayed({ MainFoodActivity.setSearchText(activity, "正在重新连接主机，搜索主机中...") }, 500L)
                    }
                } else {
                    activity.showLoading("正在启动分机模式，搜索主机中...")
                    MainFoodActivity.getKitchenSettings(activity)?.startClient()
                }
            }
            LanSyncRole.NONE -> {
                activity.showLoading("正在停止主分机连接...")
                MainFoodActivity.getKitchenSettings(activity)?.stopSync()
                // Printing is cleared on the calling thread; hiding the loader, the toast and the
                // refresh run on the UI thread.
                MainFoodActivity.setPrinting(activity, false)
                activity.runOnUiThread {
                    activity.hideLoading()
                    activity.showToast("已停止主分机连接")
                    MainFoodActivity.doKitchenRefresh(activity)
                }
            }
            else -> {}
        }
    }

    override fun onCancel() {}
}
