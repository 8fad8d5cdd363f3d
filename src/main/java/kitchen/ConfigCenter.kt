package kitchen

import cn.leapad.valririo.sync.entity.SyncUserConfig

/** User settings downloaded from the cloud, table userConfig. */
object ConfigCenter {
    internal val table = BeanTable("userConfig", SyncUserConfig::class.java, "configKey")

    @JvmStatic
    fun getInstance() = this

    fun getUserConfig(key: Int): SyncUserConfig? = table.first("configKey=?", arrayOf(key.toString()))

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<SyncUserConfig>) = table.replaceAll(rows)
}
