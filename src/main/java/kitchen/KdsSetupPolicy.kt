package kitchen

import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole

/** Rules of the KDS host setup screen. */
object KdsSetupPolicy {
    /** Next is allowed once a role is chosen and its link is up (host listening, client connected). */
    @JvmStatic
    fun canProceed(role: LanSyncRole, connected: Boolean): Boolean = role != LanSyncRole.NONE && connected
}
