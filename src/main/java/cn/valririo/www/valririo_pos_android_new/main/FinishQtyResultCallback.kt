/*
 * Applies a finished quantity entered in a popup dialog to one kitchen product item, then returns
 * the item to MainFoodActivity for updating.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.content.Intent
import app.kds2.BasePopupDialog
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivity

class FinishQtyResultCallback(
    private val item: KitchenProductItem,
    private val activity: MainFoodActivity
) : BasePopupDialog.DialogCallback {
    override fun onResult(data: Intent?) {
        val finishQty = DecimalFormatUtil.parse(data?.getStringExtra("finishQty"))
        // The quantity can only go down. For example, qty 5 with finishQty 3 becomes 3, while
        // finishQty 7 leaves it at 5. updateProductItem runs in both cases.
        if (finishQty < item.qty) {
            item.qty = finishQty
        }
        // 完成数量
        activity.updateProductItem(item)
    }
    override fun onCancel() {}
}
