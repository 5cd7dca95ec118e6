/*
 * Blocking queries for players, keyed by id, where an insert overwrites an existing row with the
 * same id.
 */
package com.belbevik.dominoscore.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import com.belbevik.dominoscore.database.model.Player

@Dao
interface PlayerDao {

    @Insert(onConflict = REPLACE)
    fun insertAll(vararg players: Player)

    @Query("SELECT * FROM Player")
    fun getAll(): List<Player>

    /**
     * Ids with no matching row are skipped, so the result may be shorter than userIds.
     */
    @Query("SELECT * FROM Player WHERE id IN (:userIds)")
    fun loadAllByIds(userIds: IntArray): List<Player>

    @Delete
    fun delete(player: Player)
}
