/*
 * Connects a popup dialog's confirm and cancel outcomes to the handling of one kitchen order,
 * which is fixed when the callback is built.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.content.Intent
import app.kds2.BasePopupDialog
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivity

/**
 * 弹窗确认后交给 MainFoodActivity 处理该订单
 */
class OrderResultCallback(
    private val activity: MainFoodActivity,
    private val mo: KitchenOrderMo
) : BasePopupDialog.DialogCallback {
    override fun onResult(data: Intent?) {
        // The dialog's returned intent is ignored, and the flag is always false here.
        activity.handleKitchenOrder(mo, false)
    }
    override fun onCancel() {}
}
