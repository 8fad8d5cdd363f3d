package kitchen

import app.kds.KdsRuntimeState
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMoExt

/** Per-order process state rows, table kitchenOrderMoExt; local changes go to the LAN peer. */
object KitchenOrderMoExtDao {
    internal val table = BeanTable("kitchenOrderMoExt", KitchenOrderMoExt::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: KitchenOrderMoExtDao get() = this

    fun queryList(where: String?, args: Array<String>?): List<KitchenOrderMoExt> = table.searchDatas(where, args)
    fun query(where: String?, args: Array<String>?) = queryList(where, args)

    /** Stores the rows, replacing rows of the same uid (states received from the peer). */
    fun insertAll(exts: List<KitchenOrderMoExt>) = table.insertAll(exts)

    /** Sets the order's state now and tells the LAN peer. */
    fun updateProcessState(orderUid: Long, state: Int) {
        val ext = KitchenOrderMoExt()
        ext.uid = orderUid
        ext.v2_state = state
        ext.dateTime = DateUtils.getCurrentDateStr()
        table.insert(ext)
        KdsRuntimeState.orderExtCallback?.onChanged(listOf(ext))
    }

    fun saveState(orderUid: Long, state: Int) = updateProcessState(orderUid, state)

    fun delete(orderUid: Long) {
        table.delete("uid=?", arrayOf(orderUid.toString()))
    }
}
