/*
 * Saves, lists, launches, renames and deletes games through the saved-games drawer and the edit
 * dialog. It checks both the view model's games list and the activity's views. By the expected
 * values, a saved game's string gives each player as id, a colon and comma-separated scores, with
 * players parted by slashes; the game-over value and input limit are stored next to it. saveGame
 * writes through the view model directly and settles until the list is non-empty, so tests that
 * only need a stored game skip the save dialog.
 */
package com.belbevik.dominoscore

import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.belbevik.dominoscore.Host.answer
import com.belbevik.dominoscore.Host.tap
import com.belbevik.dominoscore.database.model.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.DateFormat

@RunWith(RobolectricTestRunner::class)
class SavedGamesTest {

    private val activity = Host.start().get()
    private val games get() = activity.viewModel.games.value!!

    private fun player(name: String) = activity.viewModel.players.value!!.single { it.name == name }

    private fun dialog() = activity.supportFragmentManager.fragments.filterIsInstance<EditSavedGameDialog>().single().requireView()

    private fun savedGameRows(): List<View> {
        // Opens the left drawer on its saved-games page, then lays the list out so every row
        // exists.
        tap(activity.window.decorView, R.id.button_players_MA, R.id.button_show_saved_games_MA)
        Host.slide(activity)
        return Host.rows(activity.findViewById(R.id.recycler_view_saved_games_MA))
    }

    private fun saveGame(game: Game) {
        activity.viewModel.saveGame(activity.db, game)
        Host.settle { games.isNotEmpty() }
    }

    @Test
    fun saveButtonStoresTheGameAndTheListShowsIt() {
        // Player 1 in column 0 gets 12, then 5 with the sign changed, which is -5.
        Host.addWithSheet(activity, 0, R.id.button_1, R.id.button_2)
        Host.addWithSheet(activity, 0, R.id.button_5, R.id.button_change_sigh)
        tap(activity.window.decorView, R.id.button_settings_MA, R.id.button_save_game_MA)

        val name = dialog().findViewById<EditText>(R.id.editText)
        // parse throws if the suggested name is not a short date and time in the default locale;
        // that is how this line checks the name.
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).parse(name.text.toString())
        assertEquals(activity.getString(R.string.save), dialog().findViewById<TextView>(R.id.button_change).text)
        name.setText("Friday")
        tap(dialog(), R.id.button_change)
        Host.settle { games.isNotEmpty() }

        // 101 and 99 are the game-over value and input limit left unchanged, and id 1 is the first
        // row of the table.
        assertEquals(listOf(Game(1, "Friday", 101, 99, "1:12,-5/3:/5:/7:")), games)
        assertEquals("1", activity.findViewById<TextView>(R.id.text_view_saved_games_count_MA).text)
        assertEquals("Friday", savedGameRows().single().findViewById<TextView>(R.id.name).text)
    }

    @Test
    fun launchingASavedGameRestoresItsPlayersScoresAndSettings() {
        saveGame(Game(name = "Old", winValue = 150, maxInputValue = 999, saveString = "2:30,-7/99:5/4:"))
        savedGameRows().single().performClick()
        answer(yes = true)
        Host.settle { player("Player 2").enabled && !player("Player 1").enabled }
        Host.slide(activity)

        // Player 2 totals 30 + (-7) = 23 and Player 4 has no scores. Id 99 in the string gets no
        // column.
        assertEquals(listOf("Player 2" to "23", "Player 4" to "0"), Host.board(activity))
        assertEquals(listOf(30, -7), player("Player 2").list.map { it.count })
        assertEquals(150, activity.preferences.getIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY))
        assertEquals("150", activity.findViewById<TextView>(R.id.text_view_game_over_value_MA).text)
        // The stored input limit of 999 comes back as the checked 999 radio button.
        assertTrue(activity.findViewById<RadioButton>(R.id.button_999).isChecked)
        assertFalse(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.LEFT))
    }

    @Test
    fun savedGamesAreRenamedAndDeletedAfterConfirming() {
        saveGame(Game(name = "Old", winValue = 101, maxInputValue = 99, saveString = "1:5"))
        tap(savedGameRows().single(), R.id.edit)
        assertEquals("Old", dialog().findViewById<EditText>(R.id.editText).text.toString())
        dialog().findViewById<EditText>(R.id.editText).setText("New")
        tap(dialog(), R.id.button_change)
        Host.settle { games.single().name == "New" }
        assertEquals("New", Host.rows(activity.findViewById(R.id.recycler_view_saved_games_MA)).single().findViewById<TextView>(R.id.name).text)

        // The row is fetched once and used for both delete taps: the first is answered Cancel and
        // keeps the game, the second is answered Yes.
        val row = Host.rows(activity.findViewById(R.id.recycler_view_saved_games_MA)).single()
        tap(row, R.id.delete)
        answer(yes = false)
        assertEquals(1, games.size)
        tap(row, R.id.delete)
        answer(yes = true)
        Host.settle { games.isEmpty() }
        assertEquals("0", activity.findViewById<TextView>(R.id.text_view_saved_games_count_MA).text)
    }
}
