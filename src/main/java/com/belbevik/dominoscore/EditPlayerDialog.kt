/*
 * Shows a dialog for editing one player's name, colour, default-colour flag and win count, and
 * sends each result to the host as a Player through OnComplete. newInstance packs the starting
 * values into the arguments. onAttach takes the host as the OnComplete listener, so the host must
 * implement it. onViewCreated reads the three mutable values (colour, default-colour flag, win
 * count) from saved state or the arguments, fills the views and wires the buttons, then calls
 * changeTheme. onSaveInstanceState writes those three values back under the same keys, so a
 * re-created dialog resumes where it left off.
 */
package com.belbevik.dominoscore

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.divyanshu.colorseekbar.ColorSeekBar
import com.belbevik.dominoscore.database.model.Player
import android.content.Context

/**
 * The Change button and each win button send a full Player built from the current view state;
 * Cancel or a back press sends nothing further.
 */
class EditPlayerDialog : DialogFragment() {

    /**
     * These lazy values are read once and never change. When the arguments exist but a key is
     * missing, Bundle.getString gives null, so name falls back to "".
     */
    private val name: String by lazy { arguments?.getString(ARG_NAME) ?: "" }
    /**
     * Bundle.getInt returns 0 for a missing key, so -1 appears only when the arguments bundle
     * itself is null.
     */
    private val playerId: Int by lazy { arguments?.getInt(ARG_ID) ?: -1 }
    private val useDefColor by lazy { arguments?.getBoolean(ARG_USE_DEF_COLOR) ?: false }
    private val blackTheme by lazy { arguments?.getBoolean(ARG_BLACK) ?: false }
    private val showWinValue by lazy { arguments?.getBoolean(ARG_SHOW_WIN_VALUE) ?: false }
    /**
     * These three are set in onViewCreated and saved in onSaveInstanceState, so their starting
     * values here are overwritten before any listener can read them.
     */
    private var color = 0
    private var playerDefColor = false
    private var winValue = 0

    /**
     * Assigned in onAttach; reading it before attach throws UninitializedPropertyAccessException.
     */
    lateinit var onComplete: OnComplete
    /**
     * Used only by showKeyboard and set in onAttach.
     */
    lateinit var inputMethodManager: InputMethodManager

    companion object {
        const val ARG_NAME = "name"
        const val ARG_ID = "id"
        const val ARG_COLOR = "color"
        const val ARG_USE_DEF_COLOR = "use_def_color"
        const val ARG_PLAYER_DEF_COLOR = "player_def_color"
        const val ARG_SHOW_WIN_VALUE = "show_win_value"
        const val ARG_BLACK = "black"
        const val ARG_WIN_VALUE = "win_value"
        val TAG: String = EditPlayerDialog::class.java.simpleName
        /**
         * Passes the values through the arguments Bundle rather than through constructor fields
         * because the fragment manager restores the arguments when it re-creates the dialog.
         * color, playerDefColor and winValue are only starting values; after re-creation the saved
         * state wins.
         */
        fun newInstance(
            id: Int,
            name: String,
            color: Int,
            playerDefColor: Boolean,
            useDefColor: Boolean,
            black: Boolean,
            winValue: Int,
            showWinValue: Boolean
        ): EditPlayerDialog {
            val dialog = EditPlayerDialog()
            // A cancel by back press or outside tap skips onChange, but any win changes already
            // reported stay with the host.
            dialog.isCancelable = true
            dialog.setStyle(
                DialogFragment.STYLE_NO_TITLE,
                R.style.AppTheme_Dialog_InformativeDialog
            )
            val args = Bundle()
            args.putString(ARG_NAME, name)
            args.putInt(ARG_ID, id)
            args.putInt(ARG_COLOR, color)
            args.putBoolean(ARG_USE_DEF_COLOR, useDefColor)
            args.putBoolean(ARG_PLAYER_DEF_COLOR, playerDefColor)
            args.putBoolean(ARG_SHOW_WIN_VALUE, showWinValue)
            args.putBoolean(ARG_BLACK, black)
            args.putInt(ARG_WIN_VALUE, winValue)

            // The keys are shared with onSaveInstanceState, which lets onViewCreated read either
            // bundle in the same way.
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the DialogFragment adds the view to its own window.
        return inflater.inflate(
            R.layout.dialog_edit_player, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These three are mutable copies of the arguments. A re-created view (e.g. after rotation)
        // takes them from the saved state, so edits and win changes made earlier are kept.
        val state = savedInstanceState ?: arguments
        // The fallbacks apply only when both bundles are null; a present bundle without the key
        // already yields 0 or false.
        color = state?.getInt(ARG_COLOR) ?: 0
        playerDefColor = state?.getBoolean(ARG_PLAYER_DEF_COLOR) ?: false
        winValue = state?.getInt(ARG_WIN_VALUE) ?: 0
        requireView().findViewById<TextView>(R.id.text_view_win_count_EPD)
            .text = winValue.toString()
        if (showWinValue) {
            requireView().findViewById<LinearLayout>(R.id.win_container_EPD)
                .visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.win_container_EPD)
                .visibility = View.GONE
        }
        // Together with requestFocus below, this asks the system to show the keyboard for the name
        // field when the window opens.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        requireView().findViewById<EditText>(R.id.editText).setText(name)
        requireView().findViewById<EditText>(R.id.editText).requestFocus()
        // Without the colour picker, color keeps its starting value and the hidden checkbox still
        // holds playerDefColor, and both are still sent in every Player.
        if (!useDefColor) {
            requireView().findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility =
                View.GONE
            requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD).visibility =
                View.GONE
        }
        // Picking a colour unchecks the default-colour box. If the box was checked, its listener
        // runs changeTheme, which resets the theme text colour and then reapplies color, because
        // playerDefColor is now false. If the box was already unchecked, no change event fires and
        // the direct setTextColor here is what tints the text.
        requireView().findViewById<ColorSeekBar>(R.id.color_seek_bar)
            .setOnColorChangeListener(object : ColorSeekBar.OnColorChangeListener {
                override fun onColorChangeListener(newColor: Int) {
                    color = newColor
                    requireView().findViewById<EditText>(R.id.editText)
                        .setTextColor(color)
                    requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD)
                        .isChecked = false
                }
            })
        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger changeTheme; the final changeTheme call at the end styles the views once.
        requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD)
            .isChecked = playerDefColor
        // Checking the box leaves the name in the theme text colour, and unchecking restores the
        // picked colour through the last step of changeTheme.
        requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD)
            .setOnCheckedChangeListener { _, isChecked ->
                playerDefColor = isChecked
                changeTheme()
            }
        requireView().findViewById<AppCompatButton>(R.id.button_change)
            .setOnClickListener {
                // The third-from-last and last Player arguments are always 0 and an empty list from
                // this dialog, and the fifth is always false (the host keeps the stored enabled
                // flag). The checkbox state, not playerDefColor, supplies the default-colour flag.
                onComplete.onChange(
                    Player(
                        playerId,
                        requireView().findViewById<EditText>(R.id.editText).text.toString(),
                        color,
                        winValue,
                        false,
                        requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD).isChecked,
                        0,
                        mutableListOf()
                    )
                )
                // dismissAllowingStateLoss avoids the IllegalStateException that dismiss throws
                // after state is saved, at the cost of the dismissal possibly being lost.
                dismissAllowingStateLoss()
            }
        requireView().findViewById<AppCompatButton>(R.id.button_cancel)
            .setOnClickListener {
                dismissAllowingStateLoss()
            }
        // Win count changes are reported to the host right away
        requireView().findViewById<AppCompatImageButton>(R.id.button_inc_win_value_MA)
            .setOnClickListener {
                // The pre-increment updates the field before the Player is built, so the host and
                // the label get the same new count, for example 3 becomes 4 in both.
                onComplete.onChange(
                    Player(
                        playerId,
                        requireView().findViewById<EditText>(R.id.editText).text.toString(),
                        color,
                        ++winValue,
                        false,
                        requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD).isChecked,
                        0,
                        mutableListOf()
                    )
                )
                requireView().findViewById<TextView>(R.id.text_view_win_count_EPD)
                    .text = winValue.toString()
            }
        requireView().findViewById<AppCompatImageButton>(R.id.button_dec_win_value_MA)
            .setOnClickListener {
                // There is no lower bound: pressing decrement at 0 sends and shows -1.
                onComplete.onChange(
                    Player(
                        playerId,
                        requireView().findViewById<EditText>(R.id.editText).text.toString(),
                        color,
                        --winValue,
                        false,
                        requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD).isChecked,
                        0,
                        mutableListOf()
                    )
                )
                requireView().findViewById<TextView>(R.id.text_view_win_count_EPD)
                    .text = winValue.toString()
            }
        requireView().findViewById<TextView>(R.id.button_set_zero)
            .setOnClickListener {
                // The count is zeroed before the Player is built so the host receives 0.
                winValue = 0
                onComplete.onChange(
                    Player(
                        playerId,
                        requireView().findViewById<EditText>(R.id.editText).text.toString(),
                        color,
                        winValue,
                        false,
                        requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD).isChecked,
                        0,
                        mutableListOf()
                    )
                )
                requireView().findViewById<TextView>(R.id.text_view_win_count_EPD)
                    .text = winValue.toString()
            }

        // Runs last, once every view has its content and listeners, so the theme and colour
        // override any styling applied earlier.
        changeTheme()
    }

    /**
     * Styles the dialog for the black or the white theme, then reapplies the picked colour to the
     * name if that applies. The context!! calls throw if the fragment is detached; the callers run
     * only while it is attached.
     */
    private fun changeTheme() {
        if (blackTheme) {
            requireView().findViewById<ConstraintLayout>(R.id.container_EPD)
                .setBackgroundResource(R.drawable.bg_dialog_black)
            requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD)
                ?.setButtonDrawable(R.drawable.checkbox_button_selector_black)
            requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_white_text))
            requireView().findViewById<EditText>(R.id.editText)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_white_text))
            requireView().findViewById<TextView>(R.id.text_view_win_count_EPD)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_white_text))
            requireView().findViewById<TextView>(R.id.text_view_win_count_label_EPD)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_white_text))
            requireView().findViewById<TextView>(R.id.button_set_zero)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_white_text))
            requireView().findViewById<TextView>(R.id.button_set_zero)
                .setBackgroundResource(R.drawable.bg_white_round_border)
            requireView().findViewById<AppCompatButton>(R.id.button_cancel)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_change)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_white_text))
            // SRC_ATOP paints the colour over the icon's visible pixels and keeps its
            // transparency, so the arrow shape stays while its colour changes.
            requireView().findViewById<AppCompatImageButton>(R.id.button_inc_win_value_MA)
                .setColorFilter(
                    ContextCompat.getColor(context!!, R.color.color_white_text),
                    PorterDuff.Mode.SRC_ATOP
                )
            requireView().findViewById<AppCompatImageButton>(R.id.button_dec_win_value_MA)
                .setColorFilter(
                    ContextCompat.getColor(context!!, R.color.color_white_text),
                    PorterDuff.Mode.SRC_ATOP
                )
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.container_EPD)
                .setBackgroundResource(R.drawable.bg_dialog_white)
            requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD)
                ?.setButtonDrawable(R.drawable.checkbox_button_selector_white)
            requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_def_color_EPD)
                .setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.color_black_text
                    )
                )
            requireView().findViewById<EditText>(R.id.editText)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_black_text))
            requireView().findViewById<TextView>(R.id.text_view_win_count_EPD)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_black_text))
            requireView().findViewById<TextView>(R.id.text_view_win_count_label_EPD)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_black_text))
            requireView().findViewById<TextView>(R.id.button_set_zero)
                .setTextColor(ContextCompat.getColor(context!!, R.color.color_black_text))
            requireView().findViewById<TextView>(R.id.button_set_zero)
                .setBackgroundResource(R.drawable.bg_black_round_border)
            requireView().findViewById<AppCompatButton>(R.id.button_cancel)
                .setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.color_black_text
                    )
                )
            requireView().findViewById<AppCompatButton>(R.id.button_change)
                .setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.color_black_text
                    )
                )
            // The white theme tints these icons with color_black_button, not the text colour used
            // in the black theme.
            requireView().findViewById<AppCompatImageButton>(R.id.button_inc_win_value_MA)
                .setColorFilter(
                    ContextCompat.getColor(context!!, R.color.color_black_button),
                    PorterDuff.Mode.SRC_ATOP
                )
            requireView().findViewById<AppCompatImageButton>(R.id.button_dec_win_value_MA)
                .setColorFilter(
                    ContextCompat.getColor(context!!, R.color.color_black_button),
                    PorterDuff.Mode.SRC_ATOP
                )
        }
        // Runs after both theme branches so the picked colour replaces the theme colour. It
        // applies only when the colour picker is in use and the player does not use the default
        // colour.
        if (useDefColor && !playerDefColor) {
            requireView().findViewById<EditText>(R.id.editText).setTextColor(color)
        }
    }

    /**
     * SHOW_IMPLICIT is a request the system may ignore. inputMethodManager must already be set by
     * onAttach.
     */
    fun showKeyboard(view: View) {
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Name, id and the theme flags are not saved here because they come from the unchanging
     * arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ARG_COLOR, color)
        outState.putBoolean(ARG_PLAYER_DEF_COLOR, playerDefColor)
        outState.putInt(ARG_WIN_VALUE, winValue)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the hosting context does not implement OnComplete.
        onComplete = context as OnComplete
        inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * The host receives a new Player on every win-count button press as well as on Change, so it
     * must cope with several calls per dialog.
     */
    interface OnComplete {
        fun onChange(player: Player)
    }
}
