/*
 * Room database with Player and Game tables at schema version 3, with Converters registered for
 * column types Room cannot store directly. getInstance registers two single-step migrations, so a
 * version 1 file runs 1→2 and then 2→3.
 */
package com.belbevik.dominoscore.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.belbevik.dominoscore.database.dao.GameDao
import com.belbevik.dominoscore.database.dao.PlayerDao
import com.belbevik.dominoscore.database.model.Game
import com.belbevik.dominoscore.database.model.Player

@Database(
    entities = [Player::class, Game::class],
    version = 3,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun playerDao(): PlayerDao
    abstract fun gameDao(): GameDao

    companion object {

        const val DB_NAME = "database-name"

        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // NOT NULL needs DEFAULT 0 so that existing player rows get a value.
                database.execSQL("ALTER TABLE Player ADD COLUMN winCount INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Column names and types mirror the Game entity, because Room checks the migrated
                // table against it on open.
                database.execSQL("CREATE TABLE IF NOT EXISTS `Game` (`id` INTEGER, `name` TEXT, `winValue` INTEGER, `maxInputValue` INTEGER, `saveString` TEXT, PRIMARY KEY(`id`))")
            }
        }

        fun getInstance(context: Context): AppDatabase {
            // Each call builds a new database object, and without allowMainThreadQueries Room
            // rejects DAO calls made on the main thread.
            return Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .build()
        }
    }
}
