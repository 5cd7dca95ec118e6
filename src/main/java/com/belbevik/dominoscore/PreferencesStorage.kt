/*
 * Wraps one private SharedPreferences file named by PREFERENCES_STORAGE and reads and writes
 * single boolean, string and int values under the key constants in the companion. Each store call
 * opens an editor, puts one value and calls apply, so later reads see the value at once while the
 * disk write runs in the background.
 */
package com.belbevik.dominoscore

import android.content.Context

class PreferencesStorage(val appContext: Context) {

    private val preferences = appContext.getSharedPreferences(PREFERENCES_STORAGE, Context.MODE_PRIVATE)

    fun storeBooleanValue(key: String, value: Boolean) {
        with(preferences.edit()) {
            putBoolean(key, value)
            apply()
        }
    }

    fun getBooleanValue(key: String): Boolean {
        // Returns false when the key was never stored.
        return preferences.getBoolean(key, false)
    }

    fun storeStringValue(key: String, value: String) {
        with(preferences.edit()) {
            putString(key, value)
            apply()
        }
    }

    fun storeIntValue(key: String, value: Int) {
        with(preferences.edit()) {
            putInt(key, value)
            apply()
        }
    }

    fun getIntValue(key: String): Int {
        // Returns 100 when the key was never stored, so a stored 100 cannot be told apart from an
        // absent value.
        return preferences.getInt(key, 100)
    }

    companion object {
        const val PREFERENCES_STORAGE = "domino_score"
        const val FIRST_LAUNCH_KEY = "first_launch_key"
        const val SHOW_NAMES_KEY = "show_names_key"
        const val PURCHASE_KEY = "purchase_key"
        const val USE_GAME_OVER_KEY = "use_game_over_key"
        const val GAME_OVER_VALUE_KEY = "game_over_value_key"
        const val USE_WIN_VALUE_KEY = "use_win_value_key"
        const val USE_KEYBOARD_KEY = "use_keyboard_key"
        const val USE_999_KEY = "use_999_key"
        const val TEXT_SIZE_KEY = "text_size_key"
        const val KEEP_SCREEN_ON_KEY = "keep_screen_on_key"
        const val BLACK_THEME_KEY = "black_theme_key"
        const val USE_COLORS_KEY = "use_colors_key"
        const val USE_WIN_SOUND_KEY = "use_win_sound_key"
    }
}
