/*
 * Blocking queries for saved games: an insert replaces any row with the same id, and delete
 * matches by primary key.
 */
package com.belbevik.dominoscore.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import com.belbevik.dominoscore.database.model.Game

@Dao
interface GameDao {

    @Insert(onConflict = REPLACE)
    fun insertAll(vararg games: Game)

    @Query("SELECT * FROM Game")
    fun getAll(): List<Game>

    @Delete
    fun delete(game: Game)
}
