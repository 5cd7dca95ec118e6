/*
 * Dialog button handler that starts a saved game. It stores the game's win value and whether its
 * input limit is 999, has the activity rebuild the seek bar and input limit from those, launches
 * the game and closes the left drawer.
 */
package com.belbevik.dominoscore

import android.content.DialogInterface
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import com.belbevik.dominoscore.database.model.Game

internal class LaunchGameClickListener(private val savedGameListener: SavedGameClickListener, private val item: Game) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // A missing win value falls back to 101.
        savedGameListener.activity.preferences.storeIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY, item.winValue ?: 101)
        savedGameListener.activity.preferences.storeBooleanValue(PreferencesStorage.USE_999_KEY, item.maxInputValue == 999)
        savedGameListener.activity.setupSeekBar()
        savedGameListener.activity.setupMaxInputValue()
        savedGameListener.activity.launchGame(item)
        savedGameListener.activity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.LEFT)
    }
}
