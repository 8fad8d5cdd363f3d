package vip

import app.dialog.VipStatusChecker

/**
 * The kitchen display service's status as the main screen polls it: the cached record, no network.
 */
object VipService {
    @JvmStatic
    val instance: VipService
        get() = this

    fun getStatus(): VipStatusChecker.Status = VipStatusChecker.cachedStatus()
}
