package kitchen

import app.kds.KdsRuntimeState
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItemExt

/** Per-item process state rows, table kitchenProductItemExt; local changes go to the LAN peer. */
object KitchenProductItemDao {
    internal val table = BeanTable("kitchenProductItemExt", KitchenProductItemExt::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: KitchenProductItemDao get() = this

    fun queryList(where: String?, args: Array<String>?): List<KitchenProductItemExt> = table.searchDatas(where, args)
    fun query(where: String?, args: Array<String>?) = queryList(where, args)

    /** Stores the rows, replacing rows of the same uid (states received from the peer). */
    fun insertAll(exts: List<KitchenProductItemExt>) = table.insertAll(exts)

    /** Stores the item's state now and tells the LAN peer. */
    fun updateItem(item: KitchenProductItem) {
        val ext = KitchenProductItemExt()
        ext.uid = item.uid
        ext.v2_state = item.v2_state
        ext.dateTime = DateUtils.getCurrentDateStr()
        table.insert(ext)
        KdsRuntimeState.productItemExtCallback?.onChanged(listOf(ext))
    }
}
