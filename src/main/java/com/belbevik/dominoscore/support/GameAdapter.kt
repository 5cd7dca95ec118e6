/*
 * Binds Player items to GameViewHolder rows inflated from game_item. Each holder gets the same
 * OnGameClickListener, which it uses to query layout and theme settings and to report clicks.
 * update replaces the whole list and redraws every row.
 */
package com.belbevik.dominoscore.support

import android.view.LayoutInflater
import android.view.ViewGroup
import com.belbevik.dominoscore.R
import com.belbevik.dominoscore.adapter.BaseRecyclerAdapter
import com.belbevik.dominoscore.database.model.Player

class GameAdapter(val onClickListener: OnGameClickListener) : BaseRecyclerAdapter<Player, GameViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.game_item, parent, false)

        return GameViewHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    /**
     * Moving and dismissing rows are left as no-ops.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {

    }

    override fun onItemDismiss(position: Int) {

    }

    fun update(list: List<Player>){
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Swaps in the new list but redraws only one position, so every other position must hold
     * unchanged data or it stays stale on screen.
     */
    fun updateOne(list: List<Player>, position: Int) {
        items.clear()
        items.addAll(list)
        notifyItemChanged(position)
    }


}
