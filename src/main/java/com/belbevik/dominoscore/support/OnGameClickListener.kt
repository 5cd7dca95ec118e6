/*
 * Gives GameViewHolder what it needs from its host: reports of row, add, score and name taps, plus
 * queries for width, text size, theme, colors, visibility and game-over state.
 */
package com.belbevik.dominoscore.support

import com.belbevik.dominoscore.database.model.Player
import com.belbevik.dominoscore.model.Score

interface OnGameClickListener {

    fun onClick(position: Int)

    fun getPlayerCount(): Int

    fun onAddClick(pos: Int, player: Player)

    fun onScoreClick(playerPos: Int, player: Player, scorePos: Int, score: Score)

    fun onPlayerClick(player: Player)



    fun showName() : Boolean

    fun isThemeBlack() : Boolean

    fun getWidth(): Int

    fun getTextSize() : Int

    fun isGameOver() : Boolean

    fun useColors() : Boolean

    fun useWinValue() : Boolean
}
