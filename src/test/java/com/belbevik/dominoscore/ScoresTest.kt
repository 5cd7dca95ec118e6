/*
 * Adds, edits and removes scores through the score sheet and the on-screen keypad, and checks
 * totals, the game-over state and wins. Board columns follow the enabled players in order, so
 * column 0 is Player 1, column 1 is Player 3 and column 2 is Player 5. Checks read the stored
 * lists and the board together. Some tests rebuild the activity with recreate, and activity is
 * read through the controller because recreate replaces it.
 */
package com.belbevik.dominoscore

import android.view.View
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.belbevik.dominoscore.Host.answer
import com.belbevik.dominoscore.Host.sheet
import com.belbevik.dominoscore.Host.tap
import com.belbevik.dominoscore.model.Score
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class ScoresTest {

    private val controller = Host.start()
    private val activity get() = controller.get()

    private fun player(name: String) = activity.viewModel.players.value!!.single { it.name == name }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun addWithSheet(column: Int, vararg keys: Int) = Host.addWithSheet(activity, column, *keys)

    /**
     * The index counts score rows in the column's own list, in the order the scores were added.
     */
    private fun scoreRow(column: Int, index: Int) =
        Host.columns(activity)[column].findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view_PVH).getChildAt(index)

    /** The global layout listeners on the activity's window, where the score sheet puts one while it is open. */
    private fun layoutListeners() = ViewTreeObserver::class.java.getDeclaredField("mOnGlobalLayoutListeners")
        .apply { isAccessible = true }.get(activity.window.decorView.viewTreeObserver)
        ?.let { it.javaClass.getDeclaredMethod("size").apply { isAccessible = true }.invoke(it) as Int } ?: 0

    /** The screen is built again with its state, as a rotation does; an open sheet comes back with it. */
    private fun recreate() {
        controller.recreate()
        Host.settle()
    }

    @Test
    fun scoreSheetAddsAScoreWithItsDescription() {
        tap(Host.columns(activity)[1], R.id.button_add_PHV)
        val sheet = sheet(activity).requireView()
        assertEquals("Player 3", text(sheet, R.id.name_ASD))
        // Keys 1 and 5 make 15, and the sign change makes it -15. The description button comes
        // before the text is set.
        tap(sheet, R.id.button_1, R.id.button_5, R.id.button_change_sigh, R.id.button_add_description)
        sheet.findViewById<EditText>(R.id.editText).setText("double six")
        tap(sheet, R.id.button_add)

        assertEquals(mutableListOf(Score(-15, "double six")), player("Player 3").list)
        assertEquals("Player 3" to "-15", Host.board(activity)[1])
        // A second score of 40 is appended, so the total becomes -15 + 40 = 25.
        addWithSheet(1, R.id.button_4, R.id.button_0)
        assertEquals(listOf(-15, 40), player("Player 3").list.map { it.count })
        assertEquals("Player 3" to "25", Host.board(activity)[1])
    }

    @Test
    fun scoreSheetKeysCapDigitsReplaceALoneZeroAndBackspaceToZero() {
        tap(Host.columns(activity)[0], R.id.button_add_PHV)
        var sheet = sheet(activity).requireView()
        // A lone 0 is replaced by the next digit, so 0 then 7 reads 7, not 07.
        tap(sheet, R.id.button_0, R.id.button_7)
        assertEquals("7", text(sheet, R.id.score_ASD))
        // With the input limit of 99, only two digits fit, so the 9 after 73 is ignored.
        tap(sheet, R.id.button_3, R.id.button_9)
        assertEquals("73", text(sheet, R.id.score_ASD))
        tap(sheet, R.id.button_backspace, R.id.button_backspace)
        assertEquals("0", text(sheet, R.id.score_ASD))
        tap(sheet, R.id.button_cancel)

        // Choosing 999 allows three digits, so the fourth key, 4, is dropped.
        activity.findViewById<View>(R.id.button_999).performClick()
        tap(Host.columns(activity)[0], R.id.button_add_PHV)
        sheet = sheet(activity).requireView()
        tap(sheet, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4)
        assertEquals("123", text(sheet, R.id.score_ASD))
    }

    @Test
    fun keypadAddsTheTypedValueAndAppliesTheSignOnce() {
        activity.findViewById<CheckBox>(R.id.checkbox_use_keyboard_MA).performClick()
        val label = activity.findViewById<TextView>(R.id.text_view_label_MA)
        val sign = activity.findViewById<TextView>(R.id.text_view_sigh_MA)
        assertEquals("0", label.text)
        // The 6 is dropped at two digits. The sign key leaves the label at 45 and shows the minus
        // sign beside it.
        tap(activity.window.decorView, R.id.button_4_MA, R.id.button_5_MA, R.id.button_6_MA, R.id.button_change_sigh_MA)
        assertEquals("45", label.text)
        assertEquals(View.VISIBLE, sign.visibility)

        // Adding from the keypad stores -45 for Player 5 and resets both the label and the sign.
        tap(Host.columns(activity)[2], R.id.button_add_PHV)
        assertEquals("0", label.text)
        assertEquals(View.GONE, sign.visibility)
        tap(activity.window.decorView, R.id.button_7_MA)
        // The sign was reset, so 7 is stored as +7, and -45 + 7 = -38.
        tap(Host.columns(activity)[2], R.id.button_add_PHV)
        assertEquals(listOf(-45, 7), player("Player 5").list.map { it.count })
        assertEquals("Player 5" to "-38", Host.board(activity)[2])

        tap(activity.window.decorView, R.id.button_1_MA, R.id.button_2_MA, R.id.button_backspace_MA)
        assertEquals("1", label.text)
        tap(activity.window.decorView, R.id.button_backspace_MA)
        assertEquals("0", label.text)
    }

    @Test
    fun tappingAScoreReplacesItInPlaceOrDeletesIt() {
        // The listener count before any sheet opens, compared again at the end.
        val listeners = layoutListeners()
        addWithSheet(0, R.id.button_1, R.id.button_0)
        addWithSheet(0, R.id.button_2, R.id.button_0)
        addWithSheet(0, R.id.button_3, R.id.button_0)

        // Row 1 is the 20. An existing score opens with its keys hidden, and the tap on Edit comes
        // before any key.
        scoreRow(0, 1).performClick()
        Host.settle()
        val sheet = sheet(activity).requireView()
        assertEquals("20", text(sheet, R.id.score_ASD))
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.container_keys_ASD).visibility)
        // Two backspaces turn 20 into 0, then 5 and the sign make -5. Add replaces the score in
        // place, giving 10 - 5 + 30 = 35.
        tap(sheet, R.id.button_edit, R.id.button_backspace, R.id.button_backspace, R.id.button_5, R.id.button_change_sigh, R.id.button_add)
        assertEquals(listOf(10, -5, 30), player("Player 1").list.map { it.count })
        assertEquals("Player 1" to "35", Host.board(activity)[0])

        scoreRow(0, 0).performClick()
        Host.settle()
        tap(sheet(activity).requireView(), R.id.button_remove)
        // Removing takes a Yes, after which the total is -5 + 30 = 25.
        answer(yes = true)
        assertEquals(listOf(-5, 30), player("Player 1").list.map { it.count })
        assertEquals("Player 1" to "25", Host.board(activity)[0])
        // Every sheet took its layout listener away with it.
        assertEquals(listeners, layoutListeners())
    }

    @Test
    fun aScoreSheetOpenWhenTheScreenIsRebuiltStillChangesItsOwnScore() {
        addWithSheet(0, R.id.button_8)
        addWithSheet(1, R.id.button_1, R.id.button_0)
        addWithSheet(1, R.id.button_2, R.id.button_0)
        // The sheet is opened on Player 3's second score, 20, before the rebuild. Player 1's score
        // of 8 must stay untouched.
        scoreRow(1, 1).performClick()
        Host.settle()
        recreate()

        val sheet = sheet(activity).requireView()
        assertEquals("20", text(sheet, R.id.score_ASD))
        // Backspace turns 20 into 2, and the rebuilt sheet writes it back to Player 3's second
        // score.
        tap(sheet, R.id.button_edit, R.id.button_backspace, R.id.button_add)
        assertEquals(listOf(10, 2), player("Player 3").list.map { it.count })
        assertEquals(listOf(8), player("Player 1").list.map { it.count })
    }

    @Test
    fun reachingTheGameOverValueEndsTheGameAndCountsAWin() {
        activity.findViewById<CheckBox>(R.id.checkbox_use_win_value_MA).performClick()
        activity.findViewById<CheckBox>(R.id.checkbox_win_sound_MA).performClick()
        // 99 stays under the game-over value of 101, and the next 2 brings Player 1 to exactly
        // 101.
        addWithSheet(0, R.id.button_9, R.id.button_9)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text_view_game_over_MA).visibility)
        addWithSheet(0, R.id.button_2)
        Host.settle { player("Player 1").winCount == 1 }

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.text_view_game_over_MA).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text_view_label_MA).visibility)
        // With the win-sound box clicked, the victory player must be in the STARTED state.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).state)
        val column = Host.columns(activity)[0]
        assertEquals("101", text(column, R.id.count_PVH))
        assertEquals("1", text(column, R.id.text_view_win_count))
        // While the game is over, every add button on the board is hidden.
        assertTrue(Host.columns(activity).all { it.findViewById<View>(R.id.button_add_PHV).visibility == View.GONE })

        // Changing a score of the game that is over, before and after the screen is rebuilt, counts no further win.
        scoreRow(0, 1).performClick()
        Host.settle()
        // The second score, 2, becomes 3, which moves the total to 102 while the game is already
        // over.
        tap(sheet(activity).requireView(), R.id.button_edit, R.id.button_backspace, R.id.button_3, R.id.button_add)
        recreate()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.text_view_game_over_MA).visibility)
        assertTrue(Host.columns(activity).all { it.findViewById<View>(R.id.button_add_PHV).visibility == View.GONE })
        scoreRow(0, 1).performClick()
        Host.settle()
        // After the rebuild, 3 becomes 4, and the win count must still be 1.
        tap(sheet(activity).requireView(), R.id.button_edit, R.id.button_backspace, R.id.button_4, R.id.button_add)
        assertEquals(listOf(99, 4), player("Player 1").list.map { it.count })
        assertEquals(1, player("Player 1").winCount)
    }

    @Test
    fun withGameOverOffNothingEndsAndTurningItOnCountsEveryPlayerAtTheValue() {
        // This click turns game over off; it is turned back on further down.
        activity.findViewById<CheckBox>(R.id.checkbox_use_game_over_MA).performClick()
        addWithSheet(0, R.id.button_9, R.id.button_9)
        addWithSheet(0, R.id.button_5)
        addWithSheet(1, R.id.button_9, R.id.button_9)
        // Player 1 reaches 104 and Player 3 reaches 108, both past 101, yet nothing ends while the
        // check is off.
        addWithSheet(1, R.id.button_9)
        Host.settle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text_view_game_over_MA).visibility)
        assertEquals(listOf(0, 0), listOf(player("Player 1").winCount, player("Player 3").winCount))

        // Turning the check back on counts a win for each player at or above the value, and none
        // for Player 5, who has no scores.
        activity.findViewById<CheckBox>(R.id.checkbox_use_game_over_MA).performClick()
        Host.settle { player("Player 1").winCount == 1 && player("Player 3").winCount == 1 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.text_view_game_over_MA).visibility)
        assertEquals(0, player("Player 5").winCount)
    }

    @Test
    fun restartClearsEveryScoreAndTheGameOver() {
        // Player 3 gets 4, and Player 1 reaches 108, which ends the game with a win for Player 1.
        addWithSheet(1, R.id.button_4)
        addWithSheet(0, R.id.button_9, R.id.button_9)
        addWithSheet(0, R.id.button_9)
        Host.settle { player("Player 1").winCount == 1 }

        tap(activity.window.decorView, R.id.button_restart_MA)
        answer(yes = true)
        assertTrue(activity.viewModel.players.value!!.all { it.list.isEmpty() })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text_view_game_over_MA).visibility)
        assertFalse(activity.isGameOver)
        assertTrue(Host.board(activity).all { it.second == "0" })

        // The scores stay cleared when the players are loaded again, as any player change does.
        activity.viewModel.loadUsers(activity.db)
        Host.settle()
        assertTrue(activity.viewModel.players.value!!.all { it.list.isEmpty() })
    }
}
