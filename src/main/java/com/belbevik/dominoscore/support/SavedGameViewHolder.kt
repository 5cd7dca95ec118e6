/*
 * Binds a saved Game row: the name is shown, and taps on the row, the edit icon and the delete
 * icon each pass the game to onClick, onEdit or onDelete on the listener. Styling runs first in
 * initUI and takes its text size and dark or light theme from that same listener, tinting both
 * icons to match the theme.
 */
package com.belbevik.dominoscore.support

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.belbevik.dominoscore.R
import com.belbevik.dominoscore.adapter.BaseViewHolder
import com.belbevik.dominoscore.database.model.Game

class SavedGameViewHolder(
    itemView: View,
    var onClickListener: OnSavedGameClickListener
) : BaseViewHolder<Game>(itemView){

    private val name = itemView.findViewById<TextView?>(R.id.name)
    private val edit = itemView.findViewById<ImageView?>(R.id.edit)
    private val delete = itemView.findViewById<ImageView?>(R.id.delete)

    override fun initUI() {
        setTheme()
        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onClickListener.onClick(item)
            }
        })

        edit?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onClickListener.onEdit(item)
            }
        })

        delete?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onClickListener.onDelete(item)
            }
        })

        name?.text = item.name
    }

    private fun setTheme(){
        val textSize = onClickListener.getTextSize()

        // The name is drawn 2 sp below the listener's size, so 18 becomes 16 sp.
        name?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat() - 2)

        // This needs the name view, and its context supplies every theme colour below.
        val context = name!!.context

        if (onClickListener.isThemeBlack()){
            name?.setTextColor(ContextCompat.getColor(context, R.color.color_white_text))
            // SRC_ATOP keeps the icon's alpha shape and paints it in the solid colour, so any icon
            // drawable takes the theme tint.
            edit?.setColorFilter(ContextCompat.getColor(context, R.color.color_white_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            delete?.setColorFilter(ContextCompat.getColor(context, R.color.color_white_text), android.graphics.PorterDuff.Mode.SRC_ATOP);

        } else {
            name?.setTextColor(ContextCompat.getColor(context, R.color.color_black_text))
            // In the light theme the icons use the divider colour, not the text colour.
            edit?.setColorFilter(ContextCompat.getColor(context, R.color.color_black_divider), android.graphics.PorterDuff.Mode.SRC_ATOP);
            delete?.setColorFilter(ContextCompat.getColor(context, R.color.color_black_divider), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
    }

    override fun onItemSelected() {
    }

    override fun onItemClear() {
    }

}
