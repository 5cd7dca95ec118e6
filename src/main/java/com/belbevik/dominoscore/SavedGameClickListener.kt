/*
 * Handles actions on saved-game list items for MainActivity. Launch and delete each open a
 * yes/cancel confirmation whose yes button hands the chosen game to its own handler. Edit opens
 * the rename dialog, themed by the stored preference. The class also gives the list the stored
 * text size and theme flag. The button handlers reach preferences, the database and the view model
 * through its public activity field.
 */
package com.belbevik.dominoscore

import android.app.AlertDialog
import com.belbevik.dominoscore.database.model.Game
import com.belbevik.dominoscore.support.OnSavedGameClickListener

class SavedGameClickListener(val activity: MainActivity) : OnSavedGameClickListener {
    override fun onClick(item: Game) {

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.launch_game) + " " + item.name + "?")
        // Not cancelable, so back or an outside tap cannot close it; only one of the two buttons
        // does.
        builder.setCancelable(false)
        builder.setPositiveButton(
            activity.getString(R.string.yes), LaunchGameClickListener(this, item)
        )
        builder.setNegativeButton(activity.getString(R.string.cancel), LaunchCancelClickListener)
        builder.create().show()
    }

    override fun onDelete(item: Game) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.delete_game) + " " + item.name + "?")
        builder.setCancelable(false)
        builder.setPositiveButton(activity.getString(R.string.yes), DeleteGameClickListener(this, item))
        builder.setNegativeButton(activity.getString(R.string.cancel), DeleteCancelClickListener)
        builder.create().show()
    }

    override fun onEdit(item: Game) {
        // Passes false, so the rename dialog keeps its default confirm label.
        EditSavedGameDialog.newInstance(item, activity.preferences.getBooleanValue(PreferencesStorage.BLACK_THEME_KEY), false)
            .show(activity.supportFragmentManager, EditSavedGameDialog.TAG)
    }

    override fun getTextSize(): Int {
        return activity.preferences.getIntValue(PreferencesStorage.TEXT_SIZE_KEY)
    }

    override fun isThemeBlack(): Boolean {
        return activity.preferences.getBooleanValue(PreferencesStorage.BLACK_THEME_KEY)
    }
}
