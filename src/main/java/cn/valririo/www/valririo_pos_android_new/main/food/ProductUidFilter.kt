/*
 * Keeps items whose product belongs to the given process while the finish panel is shown.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem

/** 按 uid 过滤 KitchenProductItem, uid <= 0 时全部保留 */
class ProductUidFilter(private val uid: Long, private val activity: MainFoodActivity) : (KitchenProductItem) -> Boolean {
    override operator fun invoke(item: KitchenProductItem): Boolean {
        // If uid is 0 or less, or the panel is hidden, every item is kept.
        if (uid > 0L && activity.finishPanelShown) {
            return activity.isProductInProcess(item.productUid, uid)
        }
        return true
    }
}
