/*
 * Shows Score rows from score_item, each with a ScoreViewHolder that uses the shared listener. New
 * scores enter the list through update.
 */
package com.belbevik.dominoscore.support

import android.view.LayoutInflater
import android.view.ViewGroup

import com.belbevik.dominoscore.R
import com.belbevik.dominoscore.adapter.BaseRecyclerAdapter
import com.belbevik.dominoscore.model.Score

class ScoreAdapter(
    val onClickListener: OnScoreClickListener
) : BaseRecyclerAdapter<Score, ScoreViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScoreViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.score_item, parent, false)
        return ScoreViewHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: ScoreViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    /**
     * This appends to the existing items instead of replacing them, so passing the same scores
     * twice shows them twice. notifyDataSetChanged then redraws every row.
     */
    fun update(list: List<Score>){
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onItemDismiss(position: Int) {
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
    }

}
