/*
 * Dialog fragment for renaming a saved game. newInstance packs the game, the theme flag and the
 * button-label flag into the arguments bundle, and the lazy fields read them back when first used.
 * On confirm, the typed text replaces the game's name, the edited game goes to the hosting
 * context, which must implement OnComplete, and the dialog closes. Cancel only closes it. The
 * colours of the background, the field and both buttons follow the black-theme flag.
 */
package com.belbevik.dominoscore

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.belbevik.dominoscore.database.model.Game

class EditSavedGameDialog: DialogFragment() {
    /**
     * Falls back to a default Game when there are no arguments or no parcelable. Because the value
     * is lazy, the confirm click changes this same instance and hands it back.
     */
    private val game: Game by lazy { arguments?.getParcelable(ARG_GAME) ?: Game() }
    private val blackTheme: Boolean by lazy { arguments?.getBoolean(ARG_BLACK) ?: false }
    /**
     * When true, the confirm button's label becomes the save string; otherwise the label from the
     * layout stays.
     */
    private val saveButton: Boolean by lazy { arguments?.getBoolean(ARG_SAVE_BUTTON) ?: false }
    /**
     * Set in onAttach by casting the host context, so the host must implement OnComplete or
     * attaching throws a ClassCastException.
     */
    lateinit var onComplete: OnComplete
    /**
     * Also set in onAttach; showKeyboard must not run before that, or the lateinit access throws.
     */
    lateinit var inputMethodManager: InputMethodManager

    interface OnComplete {
        fun onChange(game: Game)
    }
    companion object {
        const val ARG_SAVE_BUTTON = "save_button_arg"
        const val ARG_BLACK = "black"
        const val ARG_GAME = "game"
        val TAG: String = EditSavedGameDialog::class.java.simpleName
        /**
         * saveButton defaults to false, so callers that leave it out keep the layout's confirm
         * label.
         */
        fun newInstance(game: Game, black: Boolean, saveButton: Boolean = false): EditSavedGameDialog {
            val dialog = EditSavedGameDialog()
            dialog.isCancelable = true
            // No title bar; the dialog's look comes from the style resource.
            dialog.setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog_InformativeDialog)
            val args = Bundle()
            args.putBoolean(ARG_SAVE_BUTTON, saveButton)
            args.putBoolean(ARG_BLACK, black)
            args.putParcelable(ARG_GAME, game)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_edit_saved_game, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Asks for the soft keyboard to be visible, so typing can start at once in the field that
        // requests focus below.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        requireView().findViewById<EditText>(R.id.editText).setText(game.name)
        requireView().findViewById<EditText>(R.id.editText).requestFocus()
        if(saveButton) {
            requireView().findViewById<AppCompatButton>(R.id.button_change).text = getString(R.string.save)
        }
        // Confirm writes the field's text into the game, reports it to the host, then closes. The
        // state-loss variant lets the dismissal go through even after the host has saved its
        // state.
        requireView().findViewById<AppCompatButton>(R.id.button_change).setOnClickListener {
            val text = requireView().findViewById<EditText>(R.id.editText)
            game.name = text.text.toString()
            onComplete.onChange(game)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<AppCompatButton>(R.id.button_cancel).setOnClickListener { dismissAllowingStateLoss() }

        // Runs last, once all the views are bound, because it recolours those same views.
        changeTheme()
    }

    /**
     * Picks the dark or light background drawable and the matching text colour for the edit field
     * and both buttons. Each branch sets all four, so the result depends only on the flag.
     */
    private fun changeTheme() {
        if(blackTheme) {
            requireView().findViewById<ConstraintLayout>(R.id.container_EPD)
                .setBackgroundResource(R.drawable.bg_dialog_black)
            val text = requireView().findViewById<EditText>(R.id.editText)
            text.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.color_white_text)
            )
            val cancelButton = requireView().findViewById<AppCompatButton>(R.id.button_cancel)
            cancelButton.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.color_white_text)
            )
            val changeButton = requireView().findViewById<AppCompatButton>(R.id.button_change)
            changeButton.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.color_white_text)
            )
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.container_EPD)
                .setBackgroundResource(R.drawable.bg_dialog_white)
            val text = requireView().findViewById<EditText>(R.id.editText)
            text.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.color_black_text)
            )
            val cancelButton = requireView().findViewById<AppCompatButton>(R.id.button_cancel)
            cancelButton.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.color_black_text)
            )
            val changeButton = requireView().findViewById<AppCompatButton>(R.id.button_change)
            changeButton.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.color_black_text)
            )
        }
    }


    /**
     * Requests the keyboard for the given view with the implicit flag, meaning the request did not
     * come from an explicit user action.
     */
    fun showKeyboard(view: View) {
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }


    /**
     * Runs before onViewCreated, so both lateinit fields are ready before any click handler can
     * fire.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onComplete = context as OnComplete
        inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }
}
