package hostorder

import cn.valririo.www.hostclient.objects.TableStatus
import kitchen.BeanTable

/** Table states of the POS scene. */
object TableStatusDao {
    internal val table = BeanTable("tableStatus", TableStatus::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: TableStatusDao get() = this

    fun query(where: String?, args: Array<String>?): List<TableStatus> = table.searchDatas(where, args)

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<TableStatus>) = table.replaceAll(rows)
}
