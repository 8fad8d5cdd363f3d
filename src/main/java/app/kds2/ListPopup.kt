/*
 * Wraps a ListView of the given strings in a PopupWindow that drops below an anchor view. A tap on
 * a row dismisses the popup first and only then passes the row's index to the callback as the
 * Intent extra "position", so the callback runs with the popup already closed.
 */
package app.kds2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/** Drop-down list of texts under an anchor; a tap answers with Intent extra "position". */
class ListPopup private constructor(
    activity: Activity,
    items: List<String>,
    private val onResult: (Intent?) -> Unit,
) : PopupWindow(activity) {

    init {
        val listView = ListView(activity)
        listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, items)
        listView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
        // The position is the adapter index, which equals the index into items because the
        // ArrayAdapter is built straight from that list.
        listView.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            onResult(Intent().putExtra("position", position))
        }
        contentView = listView
        // Width is 240 density-independent pixels turned into pixels, e.g. 480 px at density 2.0.
        width = (activity.resources.displayMetrics.density * 240).toInt()
        height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable and outside-touchable lets a touch outside the list dismiss the popup.
        isFocusable = true
        isOutsideTouchable = true
    }

    fun show(anchor: View) = showAt(anchor)

    fun showAt(anchor: View) = showAsDropDown(anchor)

    companion object {
        @JvmStatic
        fun create(activity: Activity, items: List<String>, onResult: (Intent?) -> Unit, extra: Any?): ListPopup =
            ListPopup(activity, items, onResult)
    }
}
