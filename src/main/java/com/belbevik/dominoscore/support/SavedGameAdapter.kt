/*
 * Lists saved games: each row is inflated from saved_game_item and gets a SavedGameViewHolder that
 * shares the one listener passed in, and binding hands the game at that position to the holder's
 * onBind.
 */
package com.belbevik.dominoscore.support

import android.view.LayoutInflater
import android.view.ViewGroup

import com.belbevik.dominoscore.R
import com.belbevik.dominoscore.adapter.BaseRecyclerAdapter
import com.belbevik.dominoscore.database.model.Game

class SavedGameAdapter(
    val onClickListener: OnSavedGameClickListener
) : BaseRecyclerAdapter<Game, SavedGameViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SavedGameViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.saved_game_item, parent, false)
        return SavedGameViewHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: SavedGameViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    /**
     * Swipe and drag callbacks are empty, so these callbacks neither remove nor move rows.
     */
    override fun onItemDismiss(position: Int) {
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
    }

}
