/*
 * Adapts MainFoodActivity's order-click callback interface to a single handler, forwarding the
 * clicked row holder and its kitchen order.
 */
package cn.valririo.www.valririo_pos_android_new.main

import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivity

/** [OrderItemClickCallback] implementation that routes clicks to
 *  [MainFoodActivity.onKitchenOrderClick]. */
class KitchenOrderItemClickListener(
    private val activity: MainFoodActivity
) : MainFoodActivity.OrderItemClickCallback {
    override fun onItemClick(holder: ViewHolder, kitchenOrder: KitchenOrderMo) {
        // The third argument is always false for clicks that come through this listener.
        activity.onKitchenOrderClick(holder, kitchenOrder, false)
    }
}
