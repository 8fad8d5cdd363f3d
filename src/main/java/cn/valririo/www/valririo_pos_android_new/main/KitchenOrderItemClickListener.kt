package cn.valririo.www.valririo_pos_android_new.main

import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder

/** [OrderItemClickCallback] implementation that routes clicks to
 *  [MainActivity.onKitchenOrderClick]. */
class KitchenOrderItemClickListener(
    private val activity: MainActivity
) : MainActivity.OrderItemClickCallback {
    /**
     * Every row click is forwarded with false as the third argument, and the holder is passed
     * through unchanged.
     */
    override fun onItemClick(holder: ViewHolder, kitchenOrder: KitchenOrderMo) {
        activity.onKitchenOrderClick(holder, kitchenOrder, false)
    }
}
