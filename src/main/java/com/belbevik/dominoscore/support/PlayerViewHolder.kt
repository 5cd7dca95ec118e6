/*
 * Shows one Player row: the holder fills the name and check box from the bound item, sends row
 * taps to the listener's onClick and button taps to onChange, then styles the row. The same
 * listener also supplies the theme and whether per-player colours apply, so it drives both the
 * events and the appearance.
 */
package com.belbevik.dominoscore.support

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.belbevik.dominoscore.R
import com.belbevik.dominoscore.adapter.BaseViewHolder
import com.belbevik.dominoscore.database.model.Player

class PlayerViewHolder(
    itemView: View,
    var onClickListener: OnPlayerClickListener
) : BaseViewHolder<Player>(itemView){

    private val name = itemView.findViewById<TextView?>(R.id.name_PVH)
    private val checkBox = itemView.findViewById<CheckBox?>(R.id.enabled_PVH)
    private val button = itemView.findViewById<AppCompatButton?>(R.id.button_check_PVH)

    override fun initUI() {
        Log.d("123", "ndsch 44 POS $adapterPosition")
        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onClickListener.onClick(item)
            }
        })
        // The check box only mirrors enabled here; changes are reported through the button's
        // onChange callback, not from the box itself.
        checkBox?.isChecked = item.enabled
        name?.text = item.name
        button?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onClickListener.onChange(item)
            }
        })

        setTheme()
    }

    private fun setTheme(){
        // The name view must exist in the layout, and its context resolves every colour below.
        val context = name!!.context

        if (onClickListener.isThemeBlack()){
            name.setTextColor(ContextCompat.getColor(context, R.color.color_white_text))
            checkBox?.setButtonDrawable(R.drawable.checkbox_button_selector_black)
        } else {
            name.setTextColor(ContextCompat.getColor(context, R.color.color_black_text))
            checkBox?.setButtonDrawable(R.drawable.checkbox_button_selector_white)
        }

        // This runs after the theme colour so that a non-default player colour replaces it; with
        // useColors off or defaultColor set, the black or white theme text colour stays.
        if (onClickListener.useColors() && !item.defaultColor)
            name.setTextColor(item.color)
    }

    override fun onItemSelected() {
    }

    override fun onItemClear() {
    }

}
