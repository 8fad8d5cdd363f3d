package cn.valririo.www.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 扩展 RecyclerView，添加“滚动到指定位置并执行某个 View 的点击事件”的方法。
 *
 * @param position      目标条目的位置
 * @param childResId    可选的子 View ID，若为 null 则直接对 itemView 进行点击
 */
fun RecyclerView.scrollAndClick(position: Int, childResId: Int? = null, delayMillis: Long = 0) {
    // 步骤1：先滚动到目标 position
    scrollToPosition(position)

    postDelayed({ performClickAt(position, childResId) }, delayMillis)
}

/**
 * 真正执行点击逻辑的内部方法。
 * 先尝试直接查找目标条目及其子 View，若未找到，
 * 则添加布局监听等滚动完成后再执行。
 */
private fun RecyclerView.performClickAt(
    position: Int,
    childResId: Int?
) {
    // 步骤2：尝试找到对应的 ViewHolder
    val viewHolder = findViewHolderForAdapterPosition(position)
    if (viewHolder != null) {
        // 如果此时 ViewHolder 已 complete
        val targetView = if (childResId != null) {
            viewHolder.itemView.findViewById<android.view.View?>(childResId)
        } else {
            viewHolder.itemView
        }

        // 如果找到目标 View，执行点击
        targetView?.performClick() // performClick() 触发视图设置的 OnClickListener
    } else {
        // 如果还没加载（滚动过程中可能为 null），注册一个监听等待布局/滚动完成后再执行
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: android.view.View, left: Int, top: Int,
                right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int,
                oldRight: Int, oldBottom: Int
            ) {
                // 移除监听，防止重复回调
                removeOnLayoutChangeListener(this)
                // 重新执行一次定位和点击
                scrollAndClick(position, childResId, 0)
            }
        })
    }
}
