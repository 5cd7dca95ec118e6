/*
 * Lets a score row report a tap with its position and Score.
 */
package com.belbevik.dominoscore.support

import com.belbevik.dominoscore.model.Score

interface OnScoreClickListener {

    fun onClick(position: Int, score: Score)

    fun isThemeBlack() : Boolean

    fun getTextSize() : Int

}
