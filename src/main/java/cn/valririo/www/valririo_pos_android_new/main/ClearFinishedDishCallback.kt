/*
 * When a popup dialog is confirmed, deletes the kitchen orders and the kitchen items that are in
 * the activity's finished state. It then tells the activity that syncing stopped and writes an
 * operation-log entry. Cancelling does nothing.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.content.Intent
import app.kds2.BasePopupDialog
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import kitchen.KitchenOrderDao
import kitchen.KitchenItemManager
import oplog.OperationLogger
import cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivity

/**
 * 清空完成菜回调
 */
class ClearFinishedDishCallback(private val activity: MainFoodActivity) : BasePopupDialog.DialogCallback {
    override fun onResult(data: Intent?) {
        // Orders are deleted before items, and both deletes read the same state from
        // getFinishedState.
        KitchenOrderDao.getInstance().deleteByState(activity.getFinishedState())
        KitchenItemManager.getInstance().deleteByState(activity.getFinishedState())
        activity.onSyncStopped()
        OperationLogger.getInstance().log(activity.getString(R.string.log_clear_finish_dish))
    }
    override fun onCancel() {}
}
