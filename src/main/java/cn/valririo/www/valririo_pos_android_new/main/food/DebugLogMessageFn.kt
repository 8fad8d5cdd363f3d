/*
 * Function object that passes each message to the shared Logger instance, whether logMessage or
 * invoke is called.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import logging.Logger

object DebugLogMessageFn : (String) -> Unit {
    fun logMessage(message: String) { Logger.getInstance().log(message) }

    override operator fun invoke(msg: String) = logMessage(msg)
}
