package cn.valririo.www.valririo_pos_android_new.activity.theme

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import res.ResUtils

/**
 * The menus of the sell screen's top bar, one cell per menu id; a tap hands the id to [onMenu].
 * Colour type 0 is white text on the main colour, 1 dark text on gray; size type 0..2 grows the
 * text; bar type 0 is the mini bar, 1 the big bar.
 */
class BarMenuAdapter(
    private val context: Context,
    private val menuIds: ArrayList<Int>,
    private var colorType: Int,
    private var sizeType: Int,
    private var barType: Int,
    private val onMenu: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun setColorType(type: Int) {
        colorType = type
        notifyDataSetChanged()
    }

    fun setSizeType(type: Int) {
        sizeType = type
        notifyDataSetChanged()
    }

    fun setBarType(type: Int) {
        barType = type
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(ResUtils.dp2px(16), 0, ResUtils.dp2px(16), 0)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val menuId = menuIds[position]
        val names = context.resources.getStringArray(R.array.main_menu_names)
        (holder.itemView as TextView).apply {
            text = names.getOrElse(menuId) { menuId.toString() }
            setTextColor(if (colorType == 0) ResUtils.getColor(R.color.white) else ResUtils.getColor(R.color.main_bar_tv_black))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, (if (barType == 0) 14f else 16f) + 2 * sizeType)
            setOnClickListener { onMenu(menuId) }
        }
    }

    override fun getItemCount(): Int = menuIds.size
}
