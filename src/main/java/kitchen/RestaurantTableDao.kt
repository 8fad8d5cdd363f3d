/*
 * Queries the restaurantTable rows by a where clause and swaps the whole table for the downloaded
 * rows.
 */
package kitchen

import cn.valririo.www.vo.SdkRestaurantTable

/** Restaurant tables of the shop. */
object RestaurantTableDao {
    internal val table = BeanTable("restaurantTable", SdkRestaurantTable::class.java, "uid")

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("instance")
    val instance: RestaurantTableDao get() = this

    fun queryList(where: String?, args: Array<String>?): List<SdkRestaurantTable> = table.searchDatas(where, args)
    /**
     * Same query as queryList under a second name; both return the same rows.
     */
    fun query(where: String?, args: Array<String>?) = queryList(where, args)

    /** Replaces all rows with the downloaded ones. */
    fun replaceAll(rows: List<SdkRestaurantTable>) = table.replaceAll(rows)
}
