/*
 * Draws one Score row: the count as text, an info view shown only when the score has a non-blank
 * description, and a bottom divider. Row taps report both the adapter position and the score to
 * the listener. The listener also supplies the text size and the dark or light theme that colours
 * the background, divider and text.
 */
package com.belbevik.dominoscore.support

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.belbevik.dominoscore.R
import com.belbevik.dominoscore.adapter.BaseViewHolder
import com.belbevik.dominoscore.model.Score

class ScoreViewHolder(
    itemView: View,
    var onClickListener: OnScoreClickListener
) : BaseViewHolder<Score>(itemView){

    private val container = itemView.findViewById<ConstraintLayout?>(R.id.container_SVH)

    private val count = itemView.findViewById<TextView?>(R.id.score_SVH)
    private val info = itemView.findViewById<TextView?>(R.id.info_SVH)
    private val divider = itemView.findViewById<View?>(R.id.divider_bottom_SVH)

    override fun initUI() {
        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // adapterPosition is read at tap time, so it gives the row's position then, not
                // when it was bound.
                onClickListener.onClick(adapterPosition, item)
            }
        })

        setTheme()

        count?.text = item.count.toString()
        // Blank covers empty and whitespace-only descriptions. GONE also frees the info view's
        // space.
        if (item.description.isBlank())
            info?.visibility = View.GONE
        else
            info?.visibility = View.VISIBLE

    }

    private fun setTheme(){
        // This needs the container view; without it the row throws here instead of staying
        // unstyled.
        val context = container?.context?:throw NullPointerException()

        val textSize = onClickListener.getTextSize()

        count?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        // Info text is 6 sp smaller than the count, so 18 gives 12 sp.
        info?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat() - 6)

        if (onClickListener.isThemeBlack()){
            container?.setBackgroundColor(ContextCompat.getColor(container.context, R.color.color_black))
            divider?.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white_divider))

            count?.setTextColor(ContextCompat.getColor(context, R.color.color_white_text))
            info?.setTextColor(ContextCompat.getColor(context, R.color.color_white_text))
        } else {
            container?.setBackgroundColor(ContextCompat.getColor(container.context, R.color.color_white))
            divider?.setBackgroundColor(ContextCompat.getColor(context, R.color.color_black_divider))

            count?.setTextColor(ContextCompat.getColor(context, R.color.color_black_text))
            info?.setTextColor(ContextCompat.getColor(context, R.color.color_black_text))
        }

    }

    override fun onItemSelected() {
    }

    override fun onItemClear() {
    }

}
