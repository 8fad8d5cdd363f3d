/*
 * Reads rows of table rps by a where clause and writes single rows, with uid given as the key
 * column.
 */
package kitchen

import cn.valririo.www.mo.Rps

/** Remote printing servers set up on this device. */
object RpsDao {
    internal val table = BeanTable("rps", Rps::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: RpsDao get() = this

    fun searchDatas(where: String?, args: Array<String>?): MutableList<Rps> = table.searchDatas(where, args)

    fun insert(row: Rps) = table.insert(row)
}
