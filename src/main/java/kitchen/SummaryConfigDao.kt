package kitchen

import cn.leapad.valririo.sync.entity.SyncCashierdailysummaryconfig

/** Daily summary settings downloaded from the cloud. */
object SummaryConfigDao {
    internal val table = BeanTable("syncCashierDailySummaryConfig", SyncCashierdailysummaryconfig::class.java)

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: SummaryConfigDao get() = this

    fun query(where: String?, args: Array<String>?): List<SyncCashierdailysummaryconfig> = table.searchDatas(where, args)

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<SyncCashierdailysummaryconfig>) = table.replaceAll(rows)
}
