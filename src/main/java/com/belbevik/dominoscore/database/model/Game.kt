/*
 * Saved-game row that is also Parcelable so it can travel in a Bundle, and a null id lets SQLite
 * assign one on insert.
 */
package com.belbevik.dominoscore.database.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity
data class Game(@PrimaryKey var id: Long? = null,
                var name: String? = "",
                var winValue: Int? = 0,
                var maxInputValue: Int? = 0,
                var saveString: String? = ""
) : Parcelable
