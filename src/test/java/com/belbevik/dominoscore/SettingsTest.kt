/*
 * Checks that the settings panel stores each choice and applies it, driving the real activity
 * under Robolectric through Host helpers that tap, settle and restart. Values are checked twice:
 * in storage through stored, and on screen through shown or the views.
 */
package com.belbevik.dominoscore

import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belbevik.dominoscore.Host.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * JUnit builds a new instance for each test method, so every test starts from its own fresh
     * activity.
     */
    private val activity = Host.start().get()

    private fun stored(key: String) = activity.preferences.getIntValue(key)

    private fun shown(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun everySettingIsStoredAndSurvivesARestart() {
        tap(activity.window.decorView, R.id.button_settings_MA)
        // Each control is tapped exactly once, so every checkbox ends opposite its default, the
        // 999 radio button is chosen and the text size rises one step.
        for (id in listOf(R.id.checkbox_black_theme_MA, R.id.checkbox_use_colors_MA, R.id.checkbox_keep_screen_on_MA,
                R.id.checkbox_show_names_MA, R.id.checkbox_use_keyboard_MA, R.id.checkbox_use_win_value_MA,
                R.id.checkbox_win_sound_MA, R.id.button_999, R.id.button_inc_size_MA)) {
            tap(activity.window.decorView, id)
        }
        // Checked before any restart, so a change applied only on the next start would fail here.
        assertEquals(ContextCompat.getColor(activity, R.color.color_black),
            (activity.findViewById<View>(R.id.container_main_MA).background as android.graphics.drawable.ColorDrawable).color)
        assertEquals(View.GONE, Host.columns(activity)[0].findViewById<View>(R.id.name_PVH).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.container_keys_MA).visibility)

        // The second start must rebuild everything from storage alone; size 21 is the default 20
        // plus the one step above.
        val again = Host.start().get()
        val checked = { id: Int -> again.findViewById<CheckBox>(id).isChecked }
        assertTrue(checked(R.id.checkbox_black_theme_MA))
        assertFalse(checked(R.id.checkbox_use_colors_MA))
        assertTrue(checked(R.id.checkbox_keep_screen_on_MA))
        assertFalse(checked(R.id.checkbox_show_names_MA))
        assertTrue(checked(R.id.checkbox_use_keyboard_MA))
        assertTrue(checked(R.id.checkbox_use_win_value_MA))
        assertTrue(checked(R.id.checkbox_win_sound_MA))
        assertTrue(again.findViewById<RadioButton>(R.id.button_999).isChecked)
        assertEquals("21", again.findViewById<TextView>(R.id.text_view_text_size_value_MA).text)
        assertNotEquals(0, again.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.container_keys_MA).visibility)
        assertEquals("0", again.findViewById<TextView>(R.id.text_view_label_MA).text)
        assertEquals(View.GONE, Host.columns(again)[0].findViewById<View>(R.id.name_PVH).visibility)
    }

    /** Drags the game-over bar to a position as a finger does. */
    private fun drag(bar: SeekBar, progress: Int) {
        // Places the finger on the track inside the padding, taking 99 as the top progress; with
        // no padding on a 200-pixel track, progress 49 gives x = 200 × 49 / 99 ≈ 99.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * progress / 99f
        val time = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1f, 0))
        // A down and an up at one x, 50 ms apart, with no moves between them; settle then lets the
        // resulting updates finish.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 1f, 0))
        Host.settle()
    }

    @Test
    fun gameOverBarMapsToTensAndPlusMinusKeepTheExactValueWithin10And1000() {
        val bar = activity.findViewById<SeekBar>(R.id.seek_bar_value_MA)
        // The asserted pairs (9 for 101, 49 for 500, 99 for 1000, 0 for 11) fit progress p
        // standing for (p + 1) × 10, rounded down between tens.
        assertEquals(9, bar.progress)
        // Plus then minus must land back on 101 exactly, not on a multiple of ten.
        tap(activity.window.decorView, R.id.button_inc_one_MA, R.id.button_dec_one_MA)
        assertEquals(101, stored(PreferencesStorage.GAME_OVER_VALUE_KEY))
        assertEquals("101", shown(R.id.text_view_game_over_value_MA))

        drag(bar, 49)
        assertEquals(500, stored(PreferencesStorage.GAME_OVER_VALUE_KEY))
        assertEquals("500", shown(R.id.text_view_game_over_value_MA))
        drag(bar, 99)
        // At the top, plus must not pass 1000; at the bottom, minus must not drop below 10.
        tap(activity.window.decorView, R.id.button_inc_one_MA)
        assertEquals(1000, stored(PreferencesStorage.GAME_OVER_VALUE_KEY))
        drag(bar, 0)
        tap(activity.window.decorView, R.id.button_dec_one_MA)
        assertEquals(10, stored(PreferencesStorage.GAME_OVER_VALUE_KEY))
        tap(activity.window.decorView, R.id.button_inc_one_MA)
        assertEquals("11", shown(R.id.text_view_game_over_value_MA))
        // 11 is kept exactly while the bar stays on its lowest step.
        assertEquals(0, bar.progress)

        // Game over starts on, so one tap turns it off.
        tap(activity.window.decorView, R.id.checkbox_use_game_over_MA)
        assertFalse(activity.preferences.getBooleanValue(PreferencesStorage.USE_GAME_OVER_KEY))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.seek_bar_container_MA).visibility)
        assertFalse(bar.isEnabled)
    }

    @Test
    fun textSizeStaysWithin16And28WithAToastAtEachBound() {
        // Nine steps from 20 would reach 29; the value stops at 28 and the last tap shows the
        // maximum toast.
        repeat(9) { tap(activity.window.decorView, R.id.button_inc_size_MA) }
        assertEquals(28, stored(PreferencesStorage.TEXT_SIZE_KEY))
        assertEquals(activity.getString(R.string.max_value), ShadowToast.getTextOfLatestToast())
        val total = Host.columns(activity)[0].findViewById<TextView>(R.id.count_PVH)
        // The column total is drawn 4 sp above the setting: 32 sp for 28.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32f, activity.resources.displayMetrics), total.textSize)

        // Thirteen steps down from 28 would reach 15; the value stops at 16.
        repeat(13) { tap(activity.window.decorView, R.id.button_dec_size_MA) }
        assertEquals(16, stored(PreferencesStorage.TEXT_SIZE_KEY))
        assertEquals("16", shown(R.id.text_view_text_size_value_MA))
        assertEquals(activity.getString(R.string.min_value), ShadowToast.getTextOfLatestToast())
    }
}
