package settings

import app.kds.ConfigStore
import cn.valririo.www.vo.SdkUser
import config.AppConfig

/** The signed-in account and its cloud session key and secret (kept in [ConfigStore]). */
object AppSettings {
    /** The signed-in account, or null when signed out. */
    @JvmStatic
    fun getCurrentUser(): SdkUser? = if (AppConfig.loggedIn) AppConfig.loginAccount else null

    @JvmStatic
    fun setSessionKey(key: String) = ConfigStore.put("sessionKey", key)

    @JvmStatic
    fun setSessionSecret(secret: String) = ConfigStore.put("sessionSecret", secret)
}
