/*
 * Base holder that stores its bound item and then lets the subclass draw it.
 */
package com.belbevik.dominoscore.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belbevik.dominoscore.adapter.helper.ItemTouchHelperViewHolder

abstract class BaseViewHolder<T : Any>(itemView: View) : RecyclerView.ViewHolder(itemView),
    ItemTouchHelperViewHolder {
    lateinit var item: T

    fun onBind(item: T) {
        // This is set before initUI so initUI can read item, and reading item before the first
        // onBind throws.
        this.item = item
        initUI()
    }

    abstract fun initUI()
}
