/*
 * Dialog button handler that deletes one saved game through the activity's view model, passing
 * along the activity's database handle.
 */
package com.belbevik.dominoscore

import android.content.DialogInterface
import com.belbevik.dominoscore.database.model.Game

internal class DeleteGameClickListener(private val savedGameListener: SavedGameClickListener, private val item: Game) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        savedGameListener.activity.viewModel.deleteGame(savedGameListener.activity.db, item)
    }
}
