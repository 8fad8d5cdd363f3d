/*
 * Builds a short label from the item name, a literal "x" and the quantity as formatted by
 * DecimalFormatUtil.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.util.DecimalFormatUtil

/** 将 KitchenProductItem 格式化为 "namexqty" */
object ItemSummaryFormatter : (KitchenProductItem) -> CharSequence? {
    override operator fun invoke(item: KitchenProductItem) =
        item.name + "x" + DecimalFormatUtil.formatNumber(item.qty)
}
