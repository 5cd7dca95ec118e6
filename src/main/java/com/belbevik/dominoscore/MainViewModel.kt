/*
 * Keeps players, saved games and per-player score lists as LiveData for the UI. Room reads and
 * writes run on the single database thread, and results are published on the main thread. A player
 * reload seeds default rows, re-reads the table and copies any score lists held in playersScore
 * onto the fresh Player objects. Call saveScore before a reload if scores should survive it.
 */
package com.belbevik.dominoscore

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belbevik.dominoscore.database.AppDatabase
import com.belbevik.dominoscore.database.model.Game
import com.belbevik.dominoscore.database.model.Player
import com.belbevik.dominoscore.model.Score
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/**
 * Room work runs on one thread in the order it was asked for, so a reload reads every write queued
 * before it (two players winning at once, or a launched game's players, each write their row).
 */
private val databaseThread = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

class MainViewModel : ViewModel() {

    var players = MutableLiveData<List<Player>>()
    var games = MutableLiveData<List<Game>>()
    var country = MutableLiveData<String>()
    // Keyed by player id. Holds the score lists captured by saveScore so they can be put back
    // after players are reloaded from the database.
    var playersScore = MutableLiveData<HashMap<Int, List<Score>>>()
    var links = MutableLiveData<HashMap<String, String>>()

    // Seeding checks the count read before any insert. An empty table gets players 1 to 10, and a
    // table with exactly 10 rows gets players 11 to 20. A fresh install therefore reaches 20
    // players only on the second call, and any other count inserts nothing.
    fun loadUsers(database: AppDatabase) {
        viewModelScope.launch(databaseThread) {
            var list = database.playerDao().getAll()
            // Seed default players on first launch
            if (list.isEmpty()) {
                database.playerDao().insertAll(
                    Player( name =  "Player 1", color =  0xffe51c24.toInt(), enabled = true),
                    Player( name =  "Player 2", color =  0xffb1259c.toInt(), enabled = false),
                    Player( name =  "Player 3", color = 0xff693ab7.toInt(), enabled =  true),
                    Player( name =  "Player 4", color = 0xff424fb5.toInt(), enabled =  false),
                    Player( name =  "Player 5", color = 0xff11a1f6.toInt(), enabled =  true),
                    Player( name =  "Player 6", color = 0xff00b1bf.toInt(), enabled =  false),
                    Player( name =  "Player 7", color = 0xff3ba32b.toInt(), enabled =  true),
                    Player( name =  "Player 8", color = 0xffe4e33a.toInt(), enabled =  false),
                    Player( name =  "Player 9", color = 0xfffecd16.toInt(), enabled =  false),
                    Player( name =  "Player 10", color = 0xffdc562b.toInt(), enabled =  false))
            }
            // Extend an existing set of 10 players up to 20
            if (list.size == 10) {
                database.playerDao().insertAll(
                    Player( name =  "Player 11", color =  0xffe51c24.toInt(), enabled = false),
                    Player( name =  "Player 12", color =  0xffb1259c.toInt(), enabled = false),
                    Player( name =  "Player 13", color = 0xff693ab7.toInt(), enabled = false),
                    Player( name =  "Player 14", color = 0xff424fb5.toInt(), enabled = false),
                    Player( name =  "Player 15", color = 0xff11a1f6.toInt(), enabled = false),
                    Player( name =  "Player 16", color = 0xff00b1bf.toInt(), enabled = false),
                    Player( name =  "Player 17", color = 0xff3ba32b.toInt(), enabled = false),
                    Player( name =  "Player 18", color = 0xffe4e33a.toInt(), enabled = false),
                    Player( name =  "Player 19", color = 0xfffecd16.toInt(), enabled = false),
                    Player( name =  "Player 20", color = 0xffdc562b.toInt(), enabled = false)
                )
            }
            // Re-read after the inserts so the published list includes the seeded rows and their
            // database ids, which fillPlayers matches on.
            list = database.playerDao().getAll()
            fillPlayers(list)
            // LiveData values may only be set on the main thread, so the result is handed back
            // there.
            withContext(Dispatchers.Main) {
                players.value = list
            }
        }
    }

    fun loadGames(database: AppDatabase) {
        viewModelScope.launch(databaseThread) {
            val listGames = database.gameDao().getAll()
            withContext(Dispatchers.Main) {
                games.value = listGames
            }
        }
    }

    // Players whose id has no entry keep their current list, and a null list or a missing map
    // changes nothing. Each match gets its own mutable copy, so adding scores to a player leaves
    // the map's list as it was.
    private fun fillPlayers(list: List<Player>?) {
        playersScore.value?.let { psValue ->
            if (list != null) {
                for (player in list) {
                    if (psValue.containsKey(player.id)) {
                        player.list = psValue[player.id]!!.toMutableList()
                    }
                }
            }
        }
    }

    fun updatePlayer(database: AppDatabase, player: Player) {
        viewModelScope.launch (databaseThread) {
            database.playerDao().insertAll(player)
            // loadUsers launches a new coroutine on the same one-thread dispatcher, so it runs
            // only after this write has finished.
            loadUsers(database)
            withContext(Dispatchers.Main) {
            }
        }
    }

    // Sets LiveData directly, so it must be called on the main thread. Players with a null id are
    // skipped. For example, players with ids 1, 3 and null give a map of two entries.
    fun saveScore() {
        val map = HashMap<Int, List<Score>>()
        players.value?.let {
            for (player in it) {
                player.id?.let { map.put(it, player.list) }
            }
        }
        playersScore.value = map
    }

    fun saveGame(database: AppDatabase, game: Game) {
        viewModelScope.launch(databaseThread) {
            database.gameDao().insertAll(game)
            // As in updatePlayer, the reload is queued behind the insert on the single thread, so
            // it reads the table after the write.
            loadGames(database)
        }
    }

    fun deleteGame(database: AppDatabase, game: Game) {
        viewModelScope.launch(databaseThread) {
            database.gameDao().delete(game)
            loadGames(database)
        }
    }

}
