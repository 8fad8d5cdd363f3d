package runtime

import cn.valririo.www.app.ManagerApp

/** State of the running app. */
object AppRuntime {
    /** True while one of the app's activities is resumed (the app is in the foreground). */
    @JvmStatic
    fun isActive(): Boolean = ManagerApp.getInstance().hasResumedActivity()
}
