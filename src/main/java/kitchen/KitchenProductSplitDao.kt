package kitchen

import android.content.ContentValues
import app.kds.KdsRuntimeState
import cn.valririo.www.mo.kdsV2Valririo.DateUtils
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductSplitExt

/**
 * Splits of a kitchen item into parts at different states, table kitchenProductSplitExt (one row per
 * splitUid, grouped by sourceUid); local changes go to the LAN peer.
 */
object KitchenProductSplitDao {
    internal val table = BeanTable("kitchenProductSplitExt", KitchenProductSplitExt::class.java, "splitUid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: KitchenProductSplitDao get() = this

    fun getSplitExt(splitUid: Long): KitchenProductSplitExt? = table.first("splitUid=?", arrayOf(splitUid.toString()))
    fun findExt(splitUid: Long) = getSplitExt(splitUid)
    fun getBySplitUid(splitUid: Long) = getSplitExt(splitUid)
    fun findSplitExt(splitUid: Long) = getSplitExt(splitUid)

    fun getSplitsBySourceUid(sourceUid: Long): List<KitchenProductSplitExt> =
        table.searchDatas("sourceUid=?", arrayOf(sourceUid.toString()))
    fun findBySourceUid(sourceUid: Long) = getSplitsBySourceUid(sourceUid)
    fun listBySourceUid(sourceUid: Long) = getSplitsBySourceUid(sourceUid)
    fun queryBySourceUid(sourceUid: Long) = getSplitsBySourceUid(sourceUid)
    fun findByUid(sourceUid: Long) = getSplitsBySourceUid(sourceUid)

    fun queryList(where: String?, args: Array<String>?): List<KitchenProductSplitExt> = table.searchDatas(where, args)
    fun query(where: String?, args: Array<String>?) = queryList(where, args)

    /** Replaces the source's splits with the list in one transaction (splits received from the peer). */
    fun replaceBySource(sourceUid: Long, splits: List<KitchenProductSplitExt>) {
        val db = LocalDatabase.getDatabase()
        db.beginTransaction()
        try {
            table.delete("sourceUid=?", arrayOf(sourceUid.toString()))
            splits.forEach { table.insert(it) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Replaces the source's splits made on this device and tells the LAN peer. */
    fun saveSplits(sourceUid: Long, splits: List<KitchenProductSplitExt>) {
        replaceBySource(sourceUid, splits)
        KdsRuntimeState.productSplitExtCallback?.onChanged(splits)
    }

    /** Sets the state of one split now and tells the LAN peer. */
    fun updateV2State(splitUid: Long, v2State: Int) {
        val values = ContentValues()
        values.put("v2_state", v2State)
        values.put("dateTime", DateUtils.getCurrentDateStr())
        table.update(values, "splitUid=?", arrayOf(splitUid.toString()))
        getSplitExt(splitUid)?.let { KdsRuntimeState.productSplitExtCallback?.onChanged(listOf(it)) }
    }
}
