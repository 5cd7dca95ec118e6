/*
 * Builds a Player table by hand as the app's schema version 1 or 2 left it, with one row, then
 * opens that file through AppDatabase and checks three things: the row comes back whole, the new
 * Game table takes an insert, and the version ends at 3. leaveDatabaseAt must run before
 * openAndCheck, because the file it writes is the one AppDatabase opens under DB_NAME. The two
 * tests differ only in whether the winCount column is already in the table.
 */
package com.belbevik.dominoscore

import android.database.sqlite.SQLiteDatabase
import com.belbevik.dominoscore.database.AppDatabase
import com.belbevik.dominoscore.database.model.Game
import com.belbevik.dominoscore.database.model.Player
import com.belbevik.dominoscore.model.Score
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

/** Opening a database that an older version of the app left behind. */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Writes the database file as the app at that version left it, with one player in it. */
    private fun leaveDatabaseAt(version: Int, winCountColumn: String) {
        val file = context.getDatabasePath(AppDatabase.DB_NAME)
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            // winCountColumn is spliced in just before `enabled`. For version 1 it is empty, so
            // the table has no winCount column. The version-2 text carries its own trailing comma
            // and space.
            it.execSQL("CREATE TABLE IF NOT EXISTS `Player` (`id` INTEGER, `name` TEXT NOT NULL, `color` INTEGER NOT NULL, " +
                winCountColumn + "`enabled` INTEGER NOT NULL, `defaultColor` INTEGER NOT NULL, `count` INTEGER NOT NULL, " +
                "`list` TEXT NOT NULL, PRIMARY KEY(`id`))")
            it.execSQL("INSERT INTO Player (id, name, color, enabled, defaultColor, count, list) VALUES (?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any>(7, "Ann", 255, 1, 0, 0, "[{\"count\":-3,\"description\":\"x\"}]"))
            // Room reads the SQLite user version to decide which migrations to run when it opens
            // the file.
            it.version = version
        }
    }

    /** Room refuses queries on the main thread, which is the test's thread. */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    private fun openAndCheck() {
        // The file is already on disk here, so opening it and running the first queries below is
        // what makes the migrations run.
        val db = AppDatabase.getInstance(context)
        assertEquals(listOf(Player(7, "Ann", 255, 0, true, false, 0, mutableListOf(Score(-3, "x")))),
            offMain { db.playerDao().getAll() })
        // The Game table holds no rows after the upgrade, so the first insert without an id gets
        // id 1.
        assertEquals(listOf(Game(1, "g", 101, 99, "7:-3")),
            offMain { db.gameDao().insertAll(Game(name = "g", winValue = 101, maxInputValue = 99, saveString = "7:-3")); db.gameDao().getAll() })
        assertEquals(3, offMain { db.openHelper.readableDatabase.version })
        db.close()
    }

    @Test
    fun versionOneGainsTheWinCountAndTheGameTable() {
        leaveDatabaseAt(1, "")
        openAndCheck()
    }

    @Test
    fun versionTwoGainsTheGameTable() {
        leaveDatabaseAt(2, "`winCount` INTEGER NOT NULL DEFAULT 0, ")
        openAndCheck()
    }
}
