/*
 * Delegates to TableNameUtil, so both give the same name.
 */
package table

import cn.valririo.www.vo.SdkRestaurantTable
import restaurant.TableNameUtil

object TableUtil {
    @JvmStatic
    fun getTableName(table: SdkRestaurantTable): String = TableNameUtil.getDisplayName(table)
}
