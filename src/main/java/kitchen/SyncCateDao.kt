package kitchen

import cn.leapad.valririo.sync.entity.SyncCate

/** Sale (sold-out) states of products. */
object SyncCateDao {
    internal val table = BeanTable("syncCate", SyncCate::class.java, "productUid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: SyncCateDao get() = this

    fun searchData(where: String?, args: Array<String>?): ArrayList<SyncCate> = table.searchDatas(where, args)

    /** Writes one product's row (replacing the old one). */
    fun save(row: SyncCate) = table.insert(row)

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<SyncCate>) = table.replaceAll(rows)
}
