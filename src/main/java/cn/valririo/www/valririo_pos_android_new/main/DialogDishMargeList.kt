/*
 * Lists the child dishes of a merged kitchen card in a RecyclerView whose rows are drawn entirely
 * by the bind block the caller supplies. updateData refills the shared children list that the
 * adapter was built over, then notifies it. Item taps and the confirm button both read that same
 * list. Confirm copies the children, lets an optional check veto them, and only then forwards them
 * and closes.
 */
package cn.valririo.www.valririo_pos_android_new.main

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.kds2.BasePopupDialog
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder

/**
 * 合并菜品弹窗：列出合并卡片的子菜品，点一项交给 onItemClick，"全部完成" 以 extra "items" 返回全部子菜品。
 */
class DialogDishMargeList(context: Context) : BasePopupDialog(context, R.style.customerDialog) {
    private val children = ArrayList<KitchenProductItem>()
    private var currentItem: KitchenProductItem? = null
    private var onBindItem: ((ViewHolder, KitchenProductItem, Int) -> Unit)? = null
    private var onItemsCheck: ((List<KitchenProductItem>) -> Boolean)? = null
    private var onItemClick: ((KitchenProductItem) -> Unit)? = null
    private var listAdapter: CommonRecyclerViewAdapter<KitchenProductItem>? = null

    /** Same as [getAdapter]. */
    val adapter: CommonRecyclerViewAdapter<KitchenProductItem>?
        @JvmName("adapterValue") get() = listAdapter

    init {
        setContentView(R.layout.dialog_dish_marge_list)
        // The adapter keeps the children list itself, so updateData must change it in place rather
        // than replace it; with no onBindItem set, convert leaves rows unfilled.
        listAdapter = object : CommonRecyclerViewAdapter<KitchenProductItem>(context, children, R.layout.adapter_product_v2) {
            override fun convert(holder: ViewHolder, item: KitchenProductItem, position: Int) {
                onBindItem?.invoke(holder, item, position)
            }
        }
        // getOrNull ignores a click position outside the current list instead of throwing.
        listAdapter?.setOnItemClickListener { _, _, position -> children.getOrNull(position)?.let { onItemClick?.invoke(it) } }
        findViewById<RecyclerView>(R.id.list_rv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
        }
        findViewById<TextView>(R.id.close_btn).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            // The copy lets the intent carry a snapshot that later updateData calls cannot change.
            val items = ArrayList(children)
            // An empty list, or a check returning false, keeps the dialog open. With no check set,
            // null == false is false, so the list passes.
            if (items.isEmpty() || onItemsCheck?.invoke(items) == false) return@setOnClickListener
            forwardIntent(Intent().putExtra("items", items))
            dismiss()
        }
    }

    fun setCurrentItem(item: KitchenProductItem?) = updateData(item)

    fun getCurrentItem(): KitchenProductItem? = currentItem

    fun currentItem(): KitchenProductItem? = currentItem

    /** Shows the children of [item] (the item itself when it merges nothing). */
    fun updateData(item: KitchenProductItem?) {
        currentItem = item
        children.clear()
        // Example: an item whose mergedList holds three dishes shows those three. A null or empty
        // mergedList shows the item alone, and a null item leaves the list empty and the title
        // blank.
        item?.let { children.addAll(it.mergedList?.takeIf { list -> list.isNotEmpty() } ?: listOf(it)) }
        findViewById<TextView>(R.id.title_tv).text = item?.name
        listAdapter?.notifyDataSetChanged()
    }

    fun getAdapter(): CommonRecyclerViewAdapter<KitchenProductItem>? = listAdapter

    fun setOnBindItem(block: (ViewHolder, KitchenProductItem, Int) -> Unit) {
        onBindItem = block
    }

    fun setOnItemsCheck(block: (List<KitchenProductItem>) -> Boolean) {
        onItemsCheck = block
    }

    fun setOnItemClick(block: (KitchenProductItem) -> Unit) {
        onItemClick = block
    }

    companion object {
        @JvmStatic
        fun newInstance(context: Context?): DialogDishMargeList? = context?.let { DialogDishMargeList(it) }
    }
}
