/*
 * Draws one player's column on the game screen: name, total, win count, a nested list of that
 * player's score entries and an add button. initUI asks the OnGameClickListener for every layout
 * and theme choice on each bind, and every tap goes back through it with the row's adapter
 * position and Player. Score taps from the inner ScoreAdapter reach the host through a wrapper
 * listener that adds this row's context. setTheme runs first so a custom player color can override
 * the theme colors.
 */
package com.belbevik.dominoscore.support

import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belbevik.dominoscore.R
import com.belbevik.dominoscore.adapter.BaseViewHolder
import com.belbevik.dominoscore.database.model.Player
import com.belbevik.dominoscore.model.Score

class GameViewHolder(itemView: View, var onClickListener: OnGameClickListener) : BaseViewHolder<Player>(itemView) {


    private val container = itemView.findViewById<ConstraintLayout>(R.id.player_container_PVH)
    private val dividerLeft = itemView.findViewById<View>(R.id.left_divider_PVH)
    private val dividerTop = itemView.findViewById<View>(R.id.divider_top_SVH)
    private val dividerBottom = itemView.findViewById<View>(R.id.divider_bottom_SVH)
    private val name = itemView.findViewById<TextView>(R.id.name_PVH)
    private val count = itemView.findViewById<TextView>(R.id.count_PVH)
    private val winCount = itemView.findViewById<TextView>(R.id.text_view_win_count)
    private val recyclerView = itemView.findViewById<RecyclerView>(R.id.recycler_view_PVH)
    private val scrollView = itemView.findViewById<NestedScrollView>(R.id.n_PVH)
    private val buttonAdd = itemView.findViewById<ImageButton>(R.id.button_add_PHV)

    override fun onItemSelected() {

    }

    override fun onItemClear() {

    }

    /**
     * Rebuilds the whole row on each bind, replacing click listeners and the inner adapter rather
     * than adding to them.
     */
    override fun initUI() {
        setTheme()

        itemView.setOnClickListener {
            // Reads the holder's position when the tap happens, not when the row was bound.
            onClickListener.onClick(position)
        }

        val layoutParams = container?.layoutParams

        layoutParams?.let {
            // Splits the host width evenly: a width of 1080 with 4 players gives each column 270,
            // and a player count of zero would throw on the integer division.
            it.width = onClickListener.getWidth() / onClickListener.getPlayerCount()
        }

        // The win count shows only when names do and the host enables win values; hiding names
        // also hides the top divider.
        if (!onClickListener.showName()){
            name?.visibility = View.GONE
            dividerTop?.visibility = View.GONE
            winCount?.visibility = View.GONE
        } else {
            name?.visibility = View.VISIBLE
            dividerTop?.visibility = View.VISIBLE
            if (onClickListener.useWinValue())
                winCount?.visibility = View.VISIBLE
            else
                winCount?.visibility = View.GONE
        }

        // No new scores can be added once the game is over.
        if (onClickListener.isGameOver()){
            buttonAdd?.visibility = View.GONE
        } else {
            buttonAdd?.visibility = View.VISIBLE
        }


        name?.text = item.name
        count?.text = item.score().toString()
        winCount?.text = item.winCount.toString()

        name?.setOnClickListener {
            item.let {
                onClickListener.onPlayerClick(it)
            }
        }

        // The first column drops its left divider, so dividers appear only between columns.
        if (adapterPosition == 0){
            dividerLeft?.visibility = View.GONE
        } else {
            dividerLeft?.visibility = View.VISIBLE
        }

        // Wraps the game listener for the inner score list, reading adapterPosition and item at
        // tap time so the host learns which player's entry, at which index, was hit.
        val listener = object : OnScoreClickListener {

            override fun isThemeBlack(): Boolean {
                return onClickListener.isThemeBlack()
            }

            override fun getTextSize(): Int {
                return onClickListener.getTextSize()
            }

            override fun onClick(position: Int, score: Score) {
                onClickListener.onScoreClick(adapterPosition, item, position, score)
            }
        }
        val adapter = ScoreAdapter(listener)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(recyclerView?.context)
        }
        recyclerView?.adapter = adapter
        adapter.update(item.list)

        // Nested scrolling is off so the surrounding NestedScrollView, not the inner list, scrolls
        // the scores.
        recyclerView?.isNestedScrollingEnabled = false
        buttonAdd?.setOnClickListener {
            item.let {
                onClickListener.onAddClick(adapterPosition, it)
            }
        }
        // Posted so the scroll runs after layout, when bottom is known, which keeps the latest
        // scores in view.
        scrollView?.post {
            scrollView?.let {
                it.scrollTo(0, scrollView!!.bottom)
            }
        }
    }

    /**
     * Sets text sizes from the host's base size, applies black or white theme colors, then lets a
     * custom player color override them.
     */
    private fun setTheme() {
        val textSize = onClickListener.getTextSize()

        // Sizes are in sp relative to the base: a base of 16 gives the name 14, the total 20 and
        // the win count 10.
        name?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat() - 2f)
        count?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat() + 4)
        winCount?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat() - 6)
        val context = container!!.context
        if (onClickListener.isThemeBlack()){
            container?.setBackgroundColor(ContextCompat.getColor(container!!.context,
                    R.color.color_black))
            dividerTop?.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.color_white_divider))
            dividerLeft?.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.color_white_divider))
            dividerBottom?.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.color_white_divider))
            name?.setTextColor(ContextCompat.getColor(context, R.color.color_white_text))
            count?.setTextColor(ContextCompat.getColor(context, R.color.color_white_text))
            buttonAdd?.setColorFilter(ContextCompat.getColor(context, R.color.color_white_text), PorterDuff.Mode.SRC_ATOP)
        } else {
            container?.setBackgroundColor(ContextCompat.getColor(container!!.context,
                    R.color.color_white))
            dividerTop?.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.color_black_divider))
            dividerLeft?.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.color_black_divider))
            dividerBottom?.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.color_black_divider))
            name?.setTextColor(ContextCompat.getColor(context, R.color.color_black_text))
            count?.setTextColor(ContextCompat.getColor(context, R.color.color_black_text))
            buttonAdd?.setColorFilter(ContextCompat.getColor(context, R.color.color_black_divider), PorterDuff.Mode.SRC_ATOP)
        }

        // Applies the player color only when it is nonzero, colors are enabled and the player
        // isn't on the default; it recolors the name, total and add button, but not the dividers
        // or win count.
        if (item.color!= 0 && onClickListener.useColors() && !item.defaultColor){
            name?.setTextColor(item.color)
            count?.setTextColor(item.color)
            buttonAdd?.setColorFilter(item.color, PorterDuff.Mode.SRC_ATOP)
        }

    }

}
