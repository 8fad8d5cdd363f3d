package state

import cn.valririo.www.vo.SdkUser
import config.AppConfig

/** The signed-in account under the names the settings page reads (one object: [AppConfig.loginAccount]). */
object SessionState {
    @JvmStatic
    val loginAccount: SdkUser
        get() = AppConfig.loginAccount

    /** The account's store (its company name). */
    @JvmStatic
    val storeUser: SdkUser
        get() = AppConfig.loginAccount
}
