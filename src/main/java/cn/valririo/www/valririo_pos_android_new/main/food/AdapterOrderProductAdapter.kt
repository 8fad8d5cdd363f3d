/*
 * Binds one kitchen product row of an order list, filling its name, follow-up, taste, remark and
 * action views through helper methods on MainFoodActivity. In main mode the row is marked done by
 * comparing the item's state with the done state of the current process. Back and close buttons
 * clear the shared activity.selectedCategoryUid and redraw the whole list. A tap on the quantity
 * area either opens a finish-quantity dialog or forwards the tap to the row itself.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import android.text.TextUtils
import android.view.View
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.MainHelper
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import kitchen.KitchenItemManager

class AdapterOrderProductAdapter(
    list: ArrayList<KitchenProductItem>?,
    private val activity: MainFoodActivity,
    baseActivity: BaseActivity
) : CommonRecyclerViewAdapter<KitchenProductItem>(baseActivity, list, R.layout.adapter_order_product_v2) {

    override fun convert(holder: ViewHolder, item: KitchenProductItem, idx: Int) {
        holder.getTextView(R.id.name_tv).also { nameTv ->
            val mainHelper: MainHelper = activity.mainHelper
            mainHelper.setProductName(
                nameTv,
                item,
                activity.timeOutWarnTime,
                activity.isWeighedItem(item)
            )
        }

        activity.bindProductFollowUp(holder, item)

        activity.getMergedTaste(item).also { taste ->
            holder.setText(R.id.taste_tv, taste)
            // setText runs first, then the view is hidden with View.GONE (8) when the taste is
            // empty and shown with View.VISIBLE (0) otherwise.
            holder.setVisible(R.id.taste_tv, if (TextUtils.isEmpty(taste)) 8 else 0)
        }

        holder.setText(R.id.remark_tv, item.remarks)
        holder.setVisible(R.id.remark_tv, if (TextUtils.isEmpty(item.remarks)) 8 else 0)

        activity.bindProductActions(holder, item)

        if (activity.isMainMode()) {
            val doneState = activity.resolveProcessState(activity.currentProcessUid, true)
            // For example, if the done state resolves to 3, an item with v2_state 3 or higher is
            // activated and one at 2 is not.
            holder.convertView.isActivated = item.v2_state >= doneState

            // The done icon reads the activated flag set just above, so it must come after that
            // line.
            holder.setVisible(R.id.complete_dish_status_iv, holder.convertView.isActivated)
            // Only the row whose uniqueUid equals selectedCategoryUid shows the follow-up actions,
            // and a null selection hides them in every row.
            holder.setVisible(
                R.id.action_follow_up_ll,
                if (activity.selectedCategoryUid != null && activity.selectedCategoryUid == item.uniqueUid) View.VISIBLE else View.GONE
            )

            holder.setOnClickListener(R.id.re_back_tv) { v: View? ->
                val stage = activity.currentProcessUid
                // Writes the not-done state of the current stage, stores it, then re-syncs the
                // order from storage before clearing the selection. The full notifyDataSetChanged
                // is needed because changing the selection affects other rows too.
                item.completeV2State = activity.resolveProcessState(stage, false)
                KitchenItemManager.getInstance().updateItem(item)
                activity.syncOrderStateFromDb(item.orderUid)
                activity.selectedCategoryUid = null
                this.notifyDataSetChanged()
            }

            // Closing only clears the selection, and the full refresh hides the panel on the row
            // that had it open.
            holder.setOnClickListener(R.id.close_tv) { v: View? ->
                activity.selectedCategoryUid = null
                this.notifyDataSetChanged()
            }
        }

        holder.setOnClickListener(R.id.qty_ll) { v: View? ->
            activity.refreshAll()
            // canFinishItem is read again after refreshAll, so the decision uses the refreshed
            // data and not the value from bind time.
            val isMain = activity.canFinishItem(item)
            activity.applyItemStyle(holder, isMain)
            if (isMain) {
                // The dialog opens only when checkOperateLimit accepts this single item.
                if (activity.checkOperateLimit(listOf(item))) activity.showFinishQtyDialog(item)
            } else {
                holder.convertView.performClick()
            }
        }

        // The style is applied on every bind, in any mode, so a reused holder does not keep the
        // style of the item it showed before.
        val isMain = activity.canFinishItem(item)
        activity.applyItemStyle(holder, isMain)
    }
}
