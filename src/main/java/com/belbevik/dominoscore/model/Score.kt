/*
 * Holds one score entry: a count, zero by default, and a description.
 */
package com.belbevik.dominoscore.model

data class Score(
        var count : Int = 0,
        var description : String = ""
)
