/*
 * Flattens the parents into rows, a list of (parent index, child index) pairs built from one
 * expanded flag per parent. A new list, notifyParentDataSetChanged, or a click on a parent holder
 * leading to toggle each rebuilds rows and calls notifyDataSetChanged, so every row rebinds.
 * Parent holders get a reference to the adapter when they are created, which is how their clicks
 * reach toggle. getChildList is read again on every flatten and bind, so a child list must not
 * change without a notify call.
 */
package cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A parent row of an expandable list: its child rows and whether it starts expanded. */
interface Parent<C> {
    fun getChildList(): List<C>

    /**
     * Without an override, every parent starts expanded.
     */
    fun isInitiallyExpanded(): Boolean = true
}

/** Holder of a parent row; a click on the row expands or collapses its children. */
open class ParentViewHolder<P : Parent<C>, C>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Set in the adapter's onCreateViewHolder; while it is null, a click does nothing.
     */
    internal var adapter: ExpandableRecyclerAdapter<P, C, *, *>? = null
    private var expanded = false

    init {
        itemView.setOnClickListener {
            // bindingAdapterPosition is NO_POSITION while an update is pending or the row is being
            // removed; such taps are ignored.
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                adapter?.toggle(position)
            }
        }
    }

    fun isExpanded(): Boolean = expanded

    internal fun setExpanded(value: Boolean) {
        expanded = value
    }

    /** The state is shown. */
    open fun onExpandChanged(expanded: Boolean) {
        setExpanded(expanded)
    }

    /** The user toggled the row. */
    open fun onExpandToggled(expanded: Boolean) {
        onExpandChanged(expanded)
    }
}

/** Holder of a child row. */
open class ChildViewHolder<C>(itemView: View) : RecyclerView.ViewHolder(itemView)

/** A list of parent rows, each followed by its child rows while it is expanded. */
abstract class ExpandableRecyclerAdapter<P : Parent<C>, C, PVH : ParentViewHolder<P, C>, CVH : ChildViewHolder<C>>(
    private var parents: List<P>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One flag per parent, by index; flatten and bind read it with the same index as parents.
     */
    private var expanded = parents.map { it.isInitiallyExpanded() }.toMutableList()

    /** Rows shown: parent index and child index (-1 for the parent row). */
    private var rows = flatten()

    abstract fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): PVH

    abstract fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): CVH

    abstract fun onBindParentViewHolder(parentViewHolder: PVH, parentPosition: Int, parent: P)

    abstract fun onBindChildViewHolder(childViewHolder: CVH, parentPosition: Int, childPosition: Int, child: C)

    fun setParentList(list: List<P>, preserveExpansion: Boolean) {
        val old = expanded
        parents = list
        // Flags are kept by index, not by identity. Example: old flags [true, false, true] and a
        // new list of 4 keep the first three and take the fourth from isInitiallyExpanded.
        expanded = list.mapIndexed { i, p -> if (preserveExpansion && i < old.size) old[i] else p.isInitiallyExpanded() }.toMutableList()
        notifyParentDataSetChanged()
    }

    fun notifyParentDataSetChanged() {
        // Catches a change in the list's length made without setParentList. Then every flag is
        // reset from isInitiallyExpanded, so all expansion state is lost.
        if (expanded.size != parents.size) {
            expanded = parents.map { it.isInitiallyExpanded() }.toMutableList()
        }
        rows = flatten()
        notifyDataSetChanged()
    }

    internal fun toggle(position: Int) {
        val parent = rows[position].first
        // The row's parent index is looked up, so a tap on a parent row flips that parent.
        expanded[parent] = !expanded[parent]
        rows = flatten()
        notifyDataSetChanged()
    }

    /**
     * Example: two parents, the first expanded with 2 children and the second collapsed, give
     * (0,-1), (0,0), (0,1), (1,-1), which is 4 rows.
     */
    private fun flatten(): List<Pair<Int, Int>> = parents.indices.flatMap { p ->
        listOf(p to -1) + if (expanded[p]) parents[p].getChildList().indices.map { p to it } else emptyList()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = if (rows[position].second < 0) TYPE_PARENT else TYPE_CHILD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_PARENT) onCreateParentViewHolder(parent, viewType).also { it.adapter = this } else onCreateChildViewHolder(parent, viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (p, c) = rows[position]
        if (c < 0) {
            val parentHolder = holder as PVH
            // Set before binding so that onBindParentViewHolder can read isExpanded.
            parentHolder.setExpanded(expanded[p])
            onBindParentViewHolder(parentHolder, p, parents[p])
        } else {
            onBindChildViewHolder(holder as CVH, p, c, parents[p].getChildList()[c])
        }
    }

    companion object {
        const val TYPE_PARENT = 0
        const val TYPE_CHILD = 1
    }
}
