/*
 * Lets a player row report clicks and changes, and ask for the theme and color settings.
 */
package com.belbevik.dominoscore.support

import com.belbevik.dominoscore.database.model.Player

interface OnPlayerClickListener {

    fun onClick(player: Player)

    fun onChange(player: Player)

    fun isThemeBlack() : Boolean

    fun useColors() : Boolean
}
