/*
 * Inflates player_item rows and binds each Player to a PlayerViewHolder that shares the adapter's
 * OnPlayerClickListener.
 */
package com.belbevik.dominoscore.support

import android.view.LayoutInflater
import android.view.ViewGroup
import com.belbevik.dominoscore.R
import com.belbevik.dominoscore.adapter.BaseRecyclerAdapter
import com.belbevik.dominoscore.database.model.Player

/**
 * Shows players through PlayerViewHolder, using the OnPlayerClickListener callbacks.
 */
class PlayerAdapter(val onClickListener: OnPlayerClickListener) : BaseRecyclerAdapter<Player, PlayerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.player_item, parent, false)
        return PlayerViewHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: PlayerViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {

    }

    override fun onItemDismiss(position: Int) {

    }

    /**
     * Adds the list to the existing items without clearing them first, so passing the same list
     * twice shows every player twice; notifyDataSetChanged then redraws all rows.
     */
    fun update(list: List<Player>){

        items.addAll(list)
        notifyDataSetChanged()
    }


}
