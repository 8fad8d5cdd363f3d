package common

import android.app.Activity
import android.content.Context
import cn.valririo.www.app.ManagerApp

/**
 * Page navigation helpers.
 */
object ActivityRouter {

    @JvmField
    val navigator = Navigator()

    class Navigator {
        /** Leaves the app from [context]: every live activity of the app finishes, the given one with them. */
        fun finishActivity(context: Context) {
            if (context is Activity) {
                context.finish()
            }
            ManagerApp.finishAll()
        }
    }
}
