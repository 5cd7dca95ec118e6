/*
 * Lets a saved-game row report open, edit and delete actions on a Game, and ask for the theme and
 * text size.
 */
package com.belbevik.dominoscore.support

import com.belbevik.dominoscore.database.model.Game

interface OnSavedGameClickListener {


    fun isThemeBlack() : Boolean

    fun getTextSize() : Int

    fun onClick(item: Game)

    fun onEdit(item: Game)

    fun onDelete(item: Game)
}
