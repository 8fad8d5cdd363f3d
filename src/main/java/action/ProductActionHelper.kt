package action

import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import java.util.Collections
import java.util.IdentityHashMap

/** Guards on cart actions: a line the kitchen has served is deleted only after a confirmation. */
object ProductActionHelper {
    private val confirmed: MutableSet<Product> = Collections.newSetFromMap(IdentityHashMap())

    /** True when the delete waits for the confirmation; [retry] runs the delete again once confirmed. */
    @JvmStatic
    fun interceptDelete(activity: BaseActivity, position: Int, product: Product, retry: (Int) -> Unit): Boolean {
        if (product.flag != 1 || confirmed.remove(product)) {
            return false
        }
        val dialog = WarningDialogFragment.newMessageInstance(activity.getString(R.string.served_delete_confirm))
        dialog.setCallback(object : BaseDialogFragment.Callback {
            override fun onConfirm(data: android.content.Intent?) {
                confirmed.add(product)
                retry(position)
            }

            override fun onCancel() {}

            override fun onNeutral() {}
        })
        dialog.show(activity)
        return true
    }
}
