/*
 * When a popup dialog is confirmed, reloads SellOutActivity's products for its current category
 * selection; cancelling does nothing.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.content.Intent
import app.kds2.BasePopupDialog

/**
 * 刷新菜品
 */
class CategoryRefreshCallback(private val activity: SellOutActivity) : BasePopupDialog.DialogCallback {
    override fun onResult(data: Intent?) {
        // With no category selected, null is passed through as the uid.
        val categoryUid = activity.getSelectedCategory()?.uid
        activity.reloadProducts(categoryUid)
    }
    override fun onCancel() {}
}
