package restaurant

import cn.valririo.www.vo.SdkRestaurantTable

/** The name a table shows. */
object TableNameUtil {
    /** The table's name, or "桌台" and its uid when it has none. */
    @JvmStatic
    fun getDisplayName(table: SdkRestaurantTable): String =
        table.name?.takeIf { it.isNotBlank() } ?: "桌台${table.uid}"
}
