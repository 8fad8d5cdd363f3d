package app.kds.kitchen

import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem

object OrderKeywordMatcher {
    /** The order's number name holds the keyword, or one of its dishes matches it. */
    @JvmStatic
    fun matchesKeyword(order: KitchenOrderMo, keyword: String, productMatcher: (KitchenProductItem, String) -> Boolean): Boolean {
        if (keyword.isEmpty()) return true
        if (order.numberName?.contains(keyword, ignoreCase = true) == true) return true
        return order.productItems.orEmpty().any { productMatcher(it, keyword) }
    }
}
