/*
 * Shows KitchenProductItem rows in a RecyclerView using the adapter_dish_category_product_v2
 * layout. It needs the MainFoodActivity that binds each row, and a BaseActivity that is passed to
 * the base adapter together with the item list.
 */
package cn.valririo.www.valririo_pos_android_new.main

import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivity

/**
 * This adapter binds nothing itself. Each row goes to MainFoodActivity.bindProductItem, which also
 * receives the adapter and the position.
 */
class DishCategoryProductAdapter(
    private val activity: MainFoodActivity,
    items: ArrayList<KitchenProductItem>,
    baseActivity: BaseActivity
) : CommonRecyclerViewAdapter<KitchenProductItem>(
    baseActivity, items, R.layout.adapter_dish_category_product_v2
) {
    /**
     * The position is forwarded unchanged, so the activity sees the same index the base adapter
     * used to pick this item.
     */
    override fun convert(holder: ViewHolder, item: KitchenProductItem, position: Int) {
        activity.bindProductItem(this, holder, item, position)
    }
}
