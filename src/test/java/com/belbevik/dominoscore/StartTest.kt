/*
 * Checks a first launch: default preferences, ten seeded players with four enabled, a board of
 * those four at zero and no saved games, then a reload that grows the list to twenty.
 */
package com.belbevik.dominoscore

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstLaunchStoresDefaultsSeedsPlayersAndShowsTheBoard() {
        val activity = Host.start().get()

        with(activity.preferences) {
            assertTrue(getBooleanValue(PreferencesStorage.USE_COLORS_KEY))
            assertTrue(getBooleanValue(PreferencesStorage.SHOW_NAMES_KEY))
            assertTrue(getBooleanValue(PreferencesStorage.USE_GAME_OVER_KEY))
            assertEquals(101, getIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY))
            assertEquals(20, getIntValue(PreferencesStorage.TEXT_SIZE_KEY))
        }
        // The !! fails the test if the list is still unset when start returns.
        val players = activity.viewModel.players.value!!
        assertEquals((1..10).map { "Player $it" }, players.map { it.name })
        assertEquals(listOf("Player 1", "Player 3", "Player 5", "Player 7"), players.filter { it.enabled }.map { it.name })
        // The board lists only enabled players, in list order, each at zero.
        assertEquals(listOf("Player 1" to "0", "Player 3" to "0", "Player 5" to "0", "Player 7" to "0"), Host.board(activity))
        assertEquals("0", activity.findViewById<TextView>(R.id.text_view_saved_games_count_MA).text)

        // A later load finds the ten seeded players and adds Player 11 to Player 20, disabled.
        activity.viewModel.loadUsers(activity.db)
        // The reload finishes later, so reading at once could still see only ten players.
        Host.settle { activity.viewModel.players.value!!.size == 20 }
        assertEquals((1..20).map { "Player $it" }, activity.viewModel.players.value!!.map { it.name })
        assertEquals(4, activity.viewModel.players.value!!.count { it.enabled })
    }
}
