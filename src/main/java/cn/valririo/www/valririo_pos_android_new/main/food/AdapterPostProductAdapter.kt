/*
 * Adapter for dish category product rows that hands all binding to activity.bindProductItem. The
 * activity receives this adapter, the holder, the item and its position, so the row logic lives in
 * the activity.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder

class AdapterPostProductAdapter(
    items: ArrayList<KitchenProductItem>?,
    private val activity: MainFoodActivity,
    baseActivity: BaseActivity
) : CommonRecyclerViewAdapter<KitchenProductItem>(
    baseActivity,
    items,
    R.layout.adapter_dish_category_product_v2
) {
    override fun convert(holder: ViewHolder, item: KitchenProductItem, idx: Int) {
        // Passing this adapter gives the activity's binding code a reference to the list it is
        // drawing.
        activity.bindProductItem(this, holder, item, idx)
    }
}
