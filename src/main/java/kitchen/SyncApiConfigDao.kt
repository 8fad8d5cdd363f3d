package kitchen

import cn.leapad.valririo.sync.entity.SyncApiConfig

/** Outside API settings downloaded from the cloud. */
object SyncApiConfigDao {
    internal val table = BeanTable("syncApiConfig", SyncApiConfig::class.java, "typeNumber")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: SyncApiConfigDao get() = this

    fun query(where: String?, args: Array<String>?): List<SyncApiConfig> = table.searchDatas(where, args)

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<SyncApiConfig>) = table.replaceAll(rows)
}
