/*
 * Generic list adapter that owns its item list and leaves view holder creation, binding and the
 * move and dismiss callbacks to subclasses.
 */
package com.belbevik.dominoscore.adapter

import androidx.recyclerview.widget.RecyclerView
import com.belbevik.dominoscore.adapter.helper.ItemTouchHelperAdapter

abstract class BaseRecyclerAdapter<I : Any, VH : BaseViewHolder<I>> : RecyclerView.Adapter<VH>(),
    ItemTouchHelperAdapter {
    val items = mutableListOf<I>()

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(items: List<I>) {
        // Replaces the list rather than appending to it, then refreshes every row.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun addItem(item: I) {
        this.items.add(item)
        notifyItemInserted(items.size - 1)
    }
}
