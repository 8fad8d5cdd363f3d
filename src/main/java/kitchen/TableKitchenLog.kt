package kitchen

import cn.valririo.www.mo.kdsV2Valririo.SdkKitchenLog

/** Log of the kitchen orders received, table kitchenLog. */
object TableKitchenLog {
    internal val table = BeanTable("kitchenLog", SdkKitchenLog::class.java, "uid")

    @get:JvmName("instance")
    val instance: TableKitchenLog get() = this

    fun insert(log: SdkKitchenLog) = table.insert(log)
}
