package listener

import app.kds.KdsRuntimeState
import app.kds2.AppFlags
import cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivity

/** Receives the app handler's messages for the main screen (AppFlags.kdsListener). */
class MainFoodListener(private val activity: MainFoodActivity) {
    fun onMessage(what: Int) {
        if (activity.isFinishing) return
        when (what) {
            // kitchen tables rebuilt
            1002, 80 -> activity.onSyncStopped()
            // settings closed
            10021 -> {
                KdsRuntimeState.loadSettings()
                activity.onDataRefresh()
            }
            // wait-minute redraw, then re-armed
            1011 -> {
                activity.refreshViewsByMode()
                AppFlags.updateTaskTime(1011, AppFlags.refreshWaitTimeTaktTime.toInt())
            }
            // short polling refresh, then re-armed
            10111 -> {
                activity.refreshAll()
                AppFlags.updateTaskTime(10111, AppFlags.shortRollPollingTaskTime.toInt())
            }
        }
    }
}
