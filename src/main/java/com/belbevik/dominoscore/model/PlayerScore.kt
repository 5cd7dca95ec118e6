/*
 * Pairs a player id, null until set, with a list of integer scores.
 */
package com.belbevik.dominoscore.model

data class PlayerScore (
        var playerId : Long? = null,
        var score : List<Int> = emptyList()
)
