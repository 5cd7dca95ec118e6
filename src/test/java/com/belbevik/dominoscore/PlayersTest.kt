/*
 * Works the players drawer and the edit-player dialog through taps, and checks both the stored
 * players in the view model and the names on the board. The expected lists assume the board starts
 * with Players 1, 3, 5 and 7 enabled. The activity is read through the controller each time,
 * because recreate replaces it. Each change is followed by Host.settle, usually with a condition
 * on the stored player, since a change shows up in the list only after the database write and
 * reload.
 */
package com.belbevik.dominoscore

import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.drawerlayout.widget.DrawerLayout
import com.belbevik.dominoscore.Host.tap
import com.divyanshu.colorseekbar.ColorSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayersTest {

    private val controller = Host.start()
    private val activity get() = controller.get()

    /**
     * single throws if no player or more than one has that name, so after a rename the new name
     * can only be looked up once the list has settled.
     */
    private fun player(name: String) = activity.viewModel.players.value!!.single { it.name == name }

    private fun names() = Host.board(activity).map { it.first }

    private fun openPlayers() {
        tap(activity.window.decorView, R.id.button_players_MA, R.id.button_show_players_MA)
        Host.slide(activity)
        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.LEFT))
    }

    /** The drawer row of player number n (1-based), as it is now. */
    private fun row(n: Int) = Host.rows(activity.findViewById(R.id.recycler_view_players_MA))[n - 1]

    /**
     * The dialog is looked up again on every call, so it still finds the current one after a
     * recreate. single fails if no dialog or two dialogs are open.
     */
    private fun dialog() = activity.supportFragmentManager.fragments.filterIsInstance<EditPlayerDialog>().single().requireView()

    @Test
    fun checkButtonsInTheDrawerEnableAndDisablePlayersOnTheBoard() {
        openPlayers()
        tap(row(2), R.id.button_check_PVH)
        Host.settle { player("Player 2").enabled }
        assertEquals(listOf("Player 1", "Player 2", "Player 3", "Player 5", "Player 7"), names())
        tap(row(3), R.id.button_check_PVH)
        Host.settle { !player("Player 3").enabled }
        assertEquals(listOf("Player 1", "Player 2", "Player 5", "Player 7"), names())
    }

    @Test
    fun anEleventhPlayerIsRefusedAndTheLastEnabledPlayerStays() {
        // The test waits until the list holds 20 players, so that drawer rows up to 11 exist.
        activity.viewModel.loadUsers(activity.db)
        Host.settle { activity.viewModel.players.value!!.size == 20 }
        openPlayers()
        // With Players 1, 3, 5 and 7 already enabled, these six bring the number of enabled
        // players to 10.
        for (n in listOf(2, 4, 6, 8, 9, 10)) {
            tap(row(n), R.id.button_check_PVH)
            Host.settle { player("Player $n").enabled }
        }
        // An eleventh enable is refused with the maximum_players toast, and the board stays at 10
        // columns.
        tap(row(11), R.id.button_check_PVH)
        Host.settle()
        assertFalse(player("Player 11").enabled)
        assertEquals(activity.getString(R.string.maximum_players), ShadowToast.getTextOfLatestToast())
        assertEquals(10, names().size)

        // Disabling Players 1 to 9 leaves only Player 10, so the next uncheck must be refused with
        // one_player_must_stay.
        for (n in 1..9) {
            tap(row(n), R.id.button_check_PVH)
            Host.settle { !player("Player $n").enabled }
        }
        tap(row(10), R.id.button_check_PVH)
        Host.settle()
        assertTrue(player("Player 10").enabled)
        assertEquals(activity.getString(R.string.one_player_must_stay), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Player 10"), names())
    }

    @Test
    fun editingFromTheDrawerStoresNameColourAndDefaultFlag() {
        openPlayers()
        row(1).performClick()
        Host.settle()
        val bar = dialog().findViewById<ColorSeekBar>(R.id.color_seek_bar)
        val defaultBox = dialog().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD)
        assertEquals("Player 1", dialog().findViewById<EditText>(R.id.editText).text.toString())
        assertEquals(View.VISIBLE, bar.visibility)
        assertFalse(defaultBox.isChecked)

        val before = player("Player 1").color
        val time = SystemClock.uptimeMillis()
        // Only an ACTION_DOWN at half the bar's width is sent, and the test expects that alone to
        // change the colour from the stored one.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bar.width * 0.5f, 1f, 0))
        dialog().findViewById<EditText>(R.id.editText).setText("Anna")
        tap(dialog(), R.id.button_change)
        Host.settle { activity.viewModel.players.value!!.any { it.name == "Anna" } }

        val anna = player("Anna")
        assertNotEquals(before, anna.color)
        assertFalse(anna.defaultColor)
        assertTrue(anna.enabled)
        assertEquals("Anna", names()[0])
        // The name on the board must be drawn in exactly the stored colour.
        val shown = Host.columns(activity)[0].findViewById<TextView>(R.id.name_PVH).currentTextColor
        assertEquals(anna.color, shown)
    }

    @Test
    fun winButtonsFromTheBoardStoreAtOnceAndKeepThePlayerOnTheBoard() {
        activity.findViewById<View>(R.id.checkbox_use_win_value_MA).performClick()
        // Column 1 on the board is Player 3, the second of the enabled players.
        tap(Host.columns(activity)[1], R.id.name_PVH)
        assertEquals("0", dialog().findViewById<TextView>(R.id.text_view_win_count_EPD).text)
        // Each increment is stored at once: the settle waits on the stored winCount, not on the
        // dialog's text.
        tap(dialog(), R.id.button_inc_win_value_MA, R.id.button_inc_win_value_MA, R.id.button_inc_win_value_MA)
        Host.settle { player("Player 3").winCount == 3 }
        tap(dialog(), R.id.button_dec_win_value_MA)
        Host.settle { player("Player 3").winCount == 2 }
        assertEquals("2", dialog().findViewById<TextView>(R.id.text_view_win_count_EPD).text)
        assertTrue(player("Player 3").enabled)
        // The dialog rebuilt with the screen (a rotation) counts on from the stored wins.
        controller.recreate()
        Host.settle()
        tap(dialog(), R.id.button_inc_win_value_MA)
        Host.settle { player("Player 3").winCount == 3 }
        assertEquals("3", dialog().findViewById<TextView>(R.id.text_view_win_count_EPD).text)

        tap(dialog(), R.id.button_set_zero)
        Host.settle { player("Player 3").winCount == 0 }
        // Ticking the default box and pressing Change stores defaultColor true, and Player 3 stays
        // on the board in the same place.
        dialog().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD).performClick()
        tap(dialog(), R.id.button_change)
        Host.settle { player("Player 3").defaultColor }
        assertTrue(player("Player 3").enabled)
        assertEquals(listOf("Player 1", "Player 3", "Player 5", "Player 7"), names())

        // Cancel stores nothing more.
        tap(Host.columns(activity)[1], R.id.name_PVH)
        // The edited name is typed and then cancelled, so the stored name must stay Player 3 and
        // no EditPlayerDialog may remain.
        dialog().findViewById<EditText>(R.id.editText).setText("Nobody")
        tap(dialog(), R.id.button_cancel)
        Host.settle()
        assertEquals("Player 3", player("Player 3").name)
        assertTrue(activity.supportFragmentManager.fragments.none { it is EditPlayerDialog })
    }
}
