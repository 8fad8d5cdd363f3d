package common

import android.app.Activity
import android.content.Context

/**
 * Page navigation helpers.
 */
object ActivityRouter {

    @JvmField
    val navigator = Navigator()

    class Navigator {
        /** Finishes the given context when it is an activity. */
        fun finishActivity(context: Context) {
            if (context is Activity) {
                context.finish()
            }
        }
    }
}
