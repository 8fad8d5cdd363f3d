package cn.valririo.www.valririo_pos_android_new.main

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.kds.kitchen.KitchenOrderSync
import app.kds2.RingtonePlayer
import app.reminder.ReminderDispatcher
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.util.DecimalFormatUtil
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kds.DialogOperateTip
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivity

/** The main screen's helpers: reloads, sounds, menus, paging and the card texts and icons. */
class MainHelper(private val activity: MainFoodActivity, private val baseActivity: BaseActivity) {

    /** Rebuilds the kitchen tables from the POS orders, then reloads the board. */
    fun refreshMainData() {
        KitchenOrderSync.requestSync(null)
        activity.onSyncStopped()
    }

    /** After a change of the split or ext rows: the kitchen tables are rebuilt from them too. */
    fun refresh() = refreshMainData()

    /** New take-out orders were stored: the kitchen tables are rebuilt with them, then the board reloads. */
    fun refreshGrid() = refreshMainData()

    /** The rebuild speaks the queued reminders. */
    fun playVoiceReminder(ctx: ReminderDispatcher.MatchContext) = KitchenOrderSync.requestSync(ctx)

    fun playAlert() = RingtonePlayer.playRingtone(0x50)

    fun showMainMenu(anchor: View) {
        val menu = PopupMenu(baseActivity, anchor)
        menu.menu.add(0, 1, 0, R.string.log_clear_finish_dish)
        menu.menu.add(0, 2, 1, "交班")
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> {
                    val tip = DialogOperateTip.newInstance(baseActivity)
                    tip.setMessage(baseActivity.getString(R.string.action_affirm, baseActivity.getString(R.string.log_clear_finish_dish)))
                    tip.setCallback(ClearFinishedDishCallback(activity))
                    tip.show()
                }
                2 -> activity.showHandoverDialog()
            }
            true
        }
        menu.show()
    }

    fun showSecondaryMenu(anchor: View) {
        val menu = PopupMenu(baseActivity, anchor)
        menu.menu.add(0, 1, 0, "刷新订单")
        menu.setOnMenuItemClickListener {
            refreshMainData()
            true
        }
        menu.show()
    }

    /** AI camera panel on. */
    fun start(panel: View) {
        panel.visibility = View.VISIBLE
    }

    /** AI camera panel off. */
    fun stop(panel: View) {
        panel.visibility = View.GONE
    }

    /** The page buttons scroll each list by one page. */
    fun bindPanels(storeRv: RecyclerView, storeLeft: View, storeRight: View, takeOutRv: RecyclerView, takeOutLeft: View, takeOutRight: View) {
        storeLeft.setOnClickListener { storeRv.smoothScrollBy(0, -storeRv.height) }
        storeRight.setOnClickListener { storeRv.smoothScrollBy(0, storeRv.height) }
        takeOutLeft.setOnClickListener { takeOutRv.smoothScrollBy(0, -takeOutRv.height) }
        takeOutRight.setOnClickListener { takeOutRv.smoothScrollBy(0, takeOutRv.height) }
    }

    fun applyBackground(view: View, @DrawableRes drawableRes: Int) = view.setBackgroundResource(drawableRes)

    /** Take-out, pick-up and reservation marks of an order card (a coloured mark each, hidden when not so). */
    fun showOrderTypeIcons(typeIv: ImageView?, pickIv: ImageView?, reservationIv: ImageView?, order: KitchenOrderMo) {
        mark(typeIv, order.isTakeOutOrderTypeV2, R.color.v2_state_orange)
        mark(pickIv, order.isSelfPickUp, R.color.v2_text_blue)
        mark(reservationIv, order.isReservationDeliveryOrder, R.color.v2_state_purple)
    }

    fun showItemTypeIcons(typeIv: ImageView?, reservationIv: ImageView?, item: KitchenProductItem) {
        mark(typeIv, item.isTakeOutOrderType, R.color.v2_state_orange)
        mark(reservationIv, item.isReservationDeliveryOrder, R.color.v2_state_purple)
    }

    /** The dish name, red once it waits longer than timeoutMin (not for finished dishes). */
    fun showProductName(tv: TextView, item: KitchenProductItem, timeoutMin: Long, finished: Boolean) {
        tv.text = item.name
        val overtime = !finished && timeoutMin > 0 && item.waitMinute >= timeoutMin
        tv.setTextColor(ContextCompat.getColor(baseActivity, if (overtime) R.color.text_warning else R.color.text_dark))
    }

    /** The dish name with its quantity and unit (the weighed quantity for weighed dishes). */
    fun setProductName(tv: TextView, item: KitchenProductItem, timeoutMin: Long, isWeighed: Boolean) {
        showProductName(tv, item, timeoutMin, false)
        val qty = if (isWeighed) item.scaleQty ?: item.qty else item.qty
        tv.text = "${item.name} ×${DecimalFormatUtil.dcm2String(qty)}${item.productUnitName.orEmpty()}"
    }

    private fun mark(iv: ImageView?, shown: Boolean, colorRes: Int) {
        iv ?: return
        iv.visibility = if (shown) View.VISIBLE else View.GONE
        iv.setBackgroundColor(if (shown) ContextCompat.getColor(baseActivity, colorRes) else Color.TRANSPARENT)
    }
}
