package navigation

import android.content.Context
import android.content.Intent
import app.kds.ConfigStore
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import config.AppConfig
import executor.TaskExecutor

/**
 * Opens pages; with no intent it runs the cashier hand-over.
 */
object IntentNavigator {
    private const val KEY_HANDOVER_TIME = "handoverDatetime"

    /**
     * Starts [intent] when given. Without one the signed-in cashier leaves the shift: the
     * hand-over time is recorded and `LoadingEvent(tag, status 1, callBackCode 1)` is posted, which
     * closes the loading dialog of [tag] and lets the main screen exit or log out.
     */
    @JvmStatic
    fun open(context: Context, intent: Intent?, tag: String) {
        if (intent != null) {
            context.startActivity(intent)
            return
        }
        AppConfig.session.loginCashier = null
        // Recorded on a worker, so the event reaches the main thread after the loading dialog the
        // caller has just shown is attached and listening.
        TaskExecutor.getInstance().execute {
            ConfigStore.put(KEY_HANDOVER_TIME, DateUtils.getCurrentDateStr())
            val event = LoadingEvent()
            event.tag = tag
            event.status = 1
            event.callBackCode = 1
            BusProvider.getInstance().post(event)
        }
    }
}
