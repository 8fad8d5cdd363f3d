/*
 * Re-posts itself every 200 ms until the host is online or 15 runs have passed. Either way,
 * connectFailed is cleared, LAN status is refreshed on the UI thread, and activity.hostStartPoller
 * is set to null.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

class HostStartPoller(private val activity: MainFoodActivity) : Runnable {
    override fun run() {
        // The count lives on the activity, so it must be reset before a new poll starts, or
        // polling will end early.
        activity.hostPollCount++
        if (activity.kdsHelper?.isHostOnline() == true) {
            activity.connectFailed = false
            activity.reasonChanged("host_online")
            activity.runOnUiThread {
                activity.updateLanStatus()
                activity.showToast("主机模式启动成功")
            }
            activity.hostStartPoller = null
            return
        }
        // With 200 ms between runs, the 15th run gives up without showing the success toast.
        if (activity.hostPollCount >= 15) {
            activity.connectFailed = false
            activity.runOnUiThread { activity.updateLanStatus() }
            activity.hostStartPoller = null
            return
        }
        activity.delayHandler.postDelayed(this, 200L)
    }
}
