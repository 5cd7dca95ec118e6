/*
 * Player row with display settings and a list of Score entries, which score() totals.
 */
package com.belbevik.dominoscore.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.belbevik.dominoscore.model.Score

@Entity
data class Player(@PrimaryKey var id: Int? = null,
                  var name: String = "",
                  var color: Int = 0,
                  var winCount: Int = 0,
                  var enabled: Boolean = true,
                  var defaultColor: Boolean = false,
                  var count: Int = 0,
                  var list: MutableList<Score> = mutableListOf()
) {
    /**
     * Sums count over list, so an empty list gives 0 and counts of 25 and 10 give 35.
     */
    fun score():Int {
        var result = 0
        list.forEach {
            result += it.count
        }
        return result
    }
}
