/*
 * Shows a bottom sheet with a numeric keypad for entering a new score or editing an existing one,
 * each score being a signed whole number with an optional description. A companion factory stores
 * the name, colour and theme in the arguments, plus the current value and description when
 * editing. onCreateView inflates the sheet and size() fits it around the keyboard, then
 * onViewCreated fills in and wires every control. The typed digits live in the score text view and
 * the sign in the minus flag, and the add button joins them into a Score. Results go to the host,
 * which onAttach casts to OnComplete, so the host must implement it; existingValue decides whether
 * the add or the change callback fires.
 */
package com.belbevik.dominoscore

import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.belbevik.dominoscore.model.Score

class AddScoreBottomDialogFragment: BottomSheetDialogFragment() {

    companion object {
        const val ARG_NAME = "name"
        const val ARG_COLOR = "color"
        const val ARG_BLACK = "black"
        const val ARG_COUNT = "COUNT"
        const val ARG_DESC = "desc"
        const val ARG_EXISTING = "existing"
        /**
         * Used to edit a value: besides name, colour and theme it stores the current count and
         * description so onViewCreated can pre-fill the sheet. The style is set here, before the
         * dialog is built, choosing the dark or light bottom sheet theme from the black flag.
         */
        fun newInstance(name: String, desc: String, count: Int, color: Int, black: Boolean): AddScoreBottomDialogFragment {
            return AddScoreBottomDialogFragment().apply {
                isCancelable = true
                if(black) {
                    setStyle(
                        STYLE_NO_TITLE,
                        R.style.AppBottomSheetDialogThemeBlack
                    )
                }
                else{
                    setStyle(
                        STYLE_NO_TITLE,
                        R.style.AppBottomSheetDialogTheme
                    )
                }
                arguments = bundleOf(
                    ARG_NAME to name,
                    ARG_DESC to desc,
                    ARG_COUNT to count,
                    ARG_BLACK to black,
                    ARG_COLOR to color
                )
            }
        }

        /**
         * Used to add a value: no count or description is stored, so in this sheet the lazy count
         * reads 0 and desc reads "".
         */
        fun newInstance(name: String, color: Int, black: Boolean): AddScoreBottomDialogFragment {
            return AddScoreBottomDialogFragment().apply {
                isCancelable = true
                if(black) {
                    setStyle(
                        STYLE_NO_TITLE,
                        R.style.AppBottomSheetDialogThemeBlack
                    )
                }
                else{
                    setStyle(
                        STYLE_NO_TITLE,
                        R.style.AppBottomSheetDialogTheme
                    )
                }
                arguments = bundleOf(
                    ARG_NAME to name,
                    ARG_BLACK to black,
                    ARG_COLOR to color
                )
            }
        }
    }

    /**
     * Host callbacks; onAttach casts the attached context to this type, so a host that does not
     * implement it fails with a ClassCastException at attach time.
     */
    interface OnComplete{
        fun onAddClick(score: Score)
        fun onChangeClick(score: Score)
        fun onDeleteClick()
    }

    /**
     * Shown at the top of the sheet and in the delete message; falls back to "" when the argument
     * is missing.
     */
    private val name by lazy { arguments?.getString(ARG_NAME) ?: ""  }
    private val desc by lazy { arguments?.getString(ARG_DESC) ?: ""  }
    /**
     * Bundle.getInt yields 0 for a missing key, so the elvis default only matters when there are
     * no arguments at all.
     */
    private val count by lazy { arguments?.getInt(ARG_COUNT) ?: 0  }
    private val blackTheme by lazy { arguments?.getBoolean(ARG_BLACK) ?: false  }

    /**
     * Assigned in onCreateView; the keyboard layout listener reads it to set the bottom padding,
     * so it must exist before that listener first runs.
     */
    lateinit var fragmentView: View
    lateinit var preferences: PreferencesStorage
    var existingValue = false
    /**
     * Sign of the value being typed; the digits in the score text are always kept unsigned and the
     * add button negates them when this is true.
     */
    var minus = false
    /**
     * Custom accent colour taken from the arguments; 0 means none, and changeTheme then leaves the
     * theme colours in place.
     */
    private var color = 0
    lateinit var onComplete: OnComplete
    lateinit var inputMethodManager: InputMethodManager
    /**
     * Loaded from preferences in onViewCreated; addNumber uses it to allow three digits instead of
     * two.
     */
    var max999 = false
    /**
     * Kept so onDestroyView can remove the same listener instance from the activity's view tree.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(
            R.layout.fragment_add_score_bottom_dialog_color, container,
            false)
        // Must be created before onViewCreated, which reads the 999 and show-names settings from
        // it.
        preferences = PreferencesStorage(requireContext())
        // Called here because a DialogFragment has already built its dialog before onCreateView
        // runs, so the dialog!! calls in size() find it.
        size()
        return fragmentView
    }

    /**
     * Fits the sheet to the screen: the window resizes for the soft keyboard, the global layout
     * listener pads the content by the keyboard height, and the show listener opens the sheet
     * fully expanded.
     */
    fun size() {
        dialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        activity?.let { activity ->
            val contentView = activity.window.decorView
            // Pad the sheet by the keyboard height so its content stays above the keyboard; the
            // listener is taken off the window again in onDestroyView.
            contentView.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
                val r = Rect()
                contentView.getWindowVisibleDisplayFrame(r)
                val screenHeight = contentView.context.resources.displayMetrics.heightPixels
                // The keyboard height is whatever part of the screen lies below the visible frame;
                // for example, a 2000 px screen whose visible frame ends at 1200 gives 800 px of
                // padding, and the result drops back to 0 once the keyboard closes.
                val keypadHeight = (screenHeight - r.bottom)
                if (keypadHeight != 0) {
                    // Padding is only set when it changes; setPadding triggers another layout
                    // pass, which calls this listener again, so the check keeps it from requesting
                    // layouts over and over.
                    if (fragmentView.paddingBottom != keypadHeight) {
                        fragmentView.setPadding(0, 0, 0, keypadHeight)
                    }
                } else if (fragmentView.paddingBottom != 0) {
                    fragmentView.setPadding(0, 0, 0, 0)
                }
            }.also { layoutListener = it })
        }

        dialog!!.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                // Expanded rather than collapsed so the whole keypad is visible at once, without
                // the user dragging the sheet up.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        max999 = preferences.getBooleanValue(PreferencesStorage.USE_999_KEY)
        val showNames = preferences.getBooleanValue(PreferencesStorage.SHOW_NAMES_KEY)
        if(!showNames){
            requireView().findViewById<TextView>(R.id.name_ASD).visibility = View.GONE
        }

        color = arguments?.getInt(ARG_COLOR) ?: 0

        // existingValue must be set by the caller before the view is created; it is read here and
        // again for the add button's icon and for choosing onChangeClick over onAddClick. A
        // re-created sheet (e.g. after rotation) takes it from the saved state.
        existingValue = savedInstanceState?.getBoolean(ARG_EXISTING) ?: existingValue
        // In edit mode the score and description are pre-filled, and the sheet opens on the edit
        // container instead of the keypad.
        if(existingValue){
            if(count >= 0) requireView().findViewById<TextView>(R.id.score_ASD).text = count.toString()
            else{
                // Negative counts are shown as unsigned digits plus the separate sign view; for
                // example, -25 sets minus, shows the sign and puts "25" in the score text, so the
                // add button can rebuild -25 from the digits and the flag.
                minus = true
                requireView().findViewById<TextView>(R.id.text_view_sigh_ASD).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.score_ASD).text = count.toString().substring(1,count.toString().length)
            }
            requireView().findViewById<EditText>(R.id.editText).setText(desc)
            if(desc.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.text_view_desc).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.text_view_desc).text = desc
            }
            requireView().findViewById<LinearLayout>(R.id.container_keys_ASD).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.container_edit).visibility = View.VISIBLE
        }

        // Switches an existing value into typing mode: the keypad is shown and the edit container
        // and read-only description are hidden. When a description exists, the pre-filled text
        // field takes its place without focus, so the keyboard does not open by itself.
        requireView().findViewById<AppCompatButton>(R.id.button_edit).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.container_keys_ASD).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.container_edit).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_view_desc).visibility = View.GONE
            if(desc.isNotEmpty()) {
                requireView().findViewById<EditText>(R.id.editText).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.editText).clearFocus()
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.button_remove).setOnClickListener {
            showDeleteDialog()
        }

        // One listener serves all ten digit buttons and picks the digit from the clicked view's
        // id.
        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v?.id) {
                    R.id.button_0 -> addNumber("0")
                    R.id.button_1 -> addNumber("1")
                    R.id.button_2 -> addNumber("2")
                    R.id.button_3 -> addNumber("3")
                    R.id.button_4 -> addNumber("4")
                    R.id.button_5 -> addNumber("5")
                    R.id.button_6 -> addNumber("6")
                    R.id.button_7 -> addNumber("7")
                    R.id.button_8 -> addNumber("8")
                    R.id.button_9 -> addNumber("9")

                }
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.button_0).setOnClickListener(listener)
        requireView().findViewById<AppCompatButton>(R.id.button_1).setOnClickListener(listener)
        requireView().findViewById<AppCompatButton>(R.id.button_2).setOnClickListener(listener)
        requireView().findViewById<AppCompatButton>(R.id.button_3).setOnClickListener(listener)
        requireView().findViewById<AppCompatButton>(R.id.button_4).setOnClickListener(listener)
        requireView().findViewById<AppCompatButton>(R.id.button_5).setOnClickListener(listener)
        requireView().findViewById<AppCompatButton>(R.id.button_6).setOnClickListener(listener)
        requireView().findViewById<AppCompatButton>(R.id.button_7).setOnClickListener(listener)
        requireView().findViewById<AppCompatButton>(R.id.button_8).setOnClickListener(listener)
        requireView().findViewById<AppCompatButton>(R.id.button_9).setOnClickListener(listener)

        requireView().findViewById<TextView>(R.id.name_ASD).text = name
        // In edit mode the add button shows the replace icon, matching the onChangeClick it will
        // fire.
        if(existingValue) requireView().findViewById<AppCompatImageButton>(R.id.button_add).setImageResource(R.drawable.ic_replace)
        requireView().findViewById<AppCompatImageButton>(R.id.button_add).setOnClickListener {
            // The score text holds only digits here because the sign is kept in minus; toInt
            // parses "42" and, with minus set, the value becomes -42. A minus on "0" still gives
            // 0.
            var score = requireView().findViewById<TextView>(R.id.score_ASD).text.toString().toInt()
            if(minus) score = 0 - score
            // The description is read from the text field even when the field was never shown; in
            // edit mode it was pre-filled with desc, so an unedited description is kept. Trimming
            // turns a blank entry into an empty description.
            val desc = requireView().findViewById<EditText>(R.id.editText).text.toString().trim()
            val scoreObj = Score(score, desc)
            if(!existingValue) onComplete.onAddClick(scoreObj)
            else onComplete.onChangeClick(scoreObj)
            // Allows state loss so that dismissing does not throw if the host's state has already
            // been saved.
            dismissAllowingStateLoss()
        }

        requireView().findViewById<AppCompatButton>(R.id.button_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<AppCompatImageButton>(R.id.button_backspace).setOnClickListener {
            // Removes the last digit but never leaves the text empty; for example, "125" becomes
            // "12" and "7" becomes "0", so the add button always has a number to parse.
            if(requireView().findViewById<TextView>(R.id.score_ASD).text.toString().length == 1){
                requireView().findViewById<TextView>(R.id.score_ASD).text = "0"
            }
            else{
                val scoreStr = requireView().findViewById<TextView>(R.id.score_ASD).text.toString()
                requireView().findViewById<TextView>(R.id.score_ASD).text = scoreStr.substring(0, scoreStr.length-1)
            }
        }
        // Flips the sign flag and the sign view together, keeping the visible sign equal to what
        // the add button will apply.
        requireView().findViewById<AppCompatButton>(R.id.button_change_sigh).setOnClickListener {
            if(minus){
                requireView().findViewById<TextView>(R.id.text_view_sigh_ASD).visibility = View.GONE
            }
            else{
                requireView().findViewById<TextView>(R.id.text_view_sigh_ASD).visibility = View.VISIBLE
            }
            minus = !minus
        }


        // Opens the description field with focus and the soft keyboard; the layout listener from
        // size() then pads the sheet above the keyboard.
        requireView().findViewById<AppCompatButton>(R.id.button_add_description).setOnClickListener {
            requireView().findViewById<EditText>(R.id.editText).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.editText).requestFocus()
            showKeyboard(requireView().findViewById<EditText>(R.id.editText))
        }

        // Runs last, after every view has its content and listeners, since it looks each view up
        // by id and recolours it.
        changeTheme()
    }

    /**
     * Applies white or black text and icon tints to the sheet's controls depending on the black
     * theme argument, then lets a non-zero custom colour override the name text and the add button
     * icon.
     */
    private fun changeTheme(){
        if(blackTheme){
            requireView().findViewById<TextView>(R.id.name_ASD).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<EditText>(R.id.editText).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<TextView>(R.id.text_view_sigh_ASD).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<TextView>(R.id.text_view_desc).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<TextView>(R.id.score_ASD).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_1).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_2).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_3).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_4).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_5).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_6).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_7).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_8).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_9).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_0).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_add_description).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_edit).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_remove).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_cancel).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatButton>(R.id.button_change_sigh).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white_text))
            requireView().findViewById<AppCompatImageButton>(R.id.button_backspace).setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.color_white_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            requireView().findViewById<AppCompatImageButton>(R.id.button_add).setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.color_white_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        else{
            requireView().findViewById<TextView>(R.id.name_ASD).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<EditText>(R.id.editText).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<TextView>(R.id.text_view_sigh_ASD).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<TextView>(R.id.text_view_desc).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<TextView>(R.id.score_ASD).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_1).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_2).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_3).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_4).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_5).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_6).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_7).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_8).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_9).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_0).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_add_description).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_edit).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_remove).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_cancel).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatButton>(R.id.button_change_sigh).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black_text))
            requireView().findViewById<AppCompatImageButton>(R.id.button_backspace).setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.color_black_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            requireView().findViewById<AppCompatImageButton>(R.id.button_add).setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.color_black_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        // The custom colour wins over the theme colours for these two views because it is applied
        // after them.
        if(color != 0) {
            requireView().findViewById<TextView>(R.id.name_ASD).setTextColor(color)
            requireView().findViewById<AppCompatImageButton>(R.id.button_add)
                .setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the keyboard listener from the activity's decor view, which lives on after this
        // sheet's view is gone; left in place, the listener would keep firing and padding a view
        // that is no longer shown.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated through savedInstanceState, since existingValue is a plain
        // field and not an argument.
        outState.putBoolean(ARG_EXISTING, existingValue)
    }

    /**
     * Converts using the system display density and rounds to the nearest pixel; for example, 450
     * dp gives 900 px at density 2.0 and 1181 px at density 2.625.
     */
    private fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    override fun onResume() {
        super.onResume()
        val newConfig = requireActivity().resources.configuration
        // In landscape on a screen wider than 450 dp, the sheet is capped at 450 dp wide and given
        // full height; narrower or portrait screens keep the dialog's default size. Doing this in
        // onResume applies it each time the sheet returns to the foreground.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && newConfig.screenWidthDp > 450) {
            dialog!!.window!!.setLayout(dpToPx(450),ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Confirms deletion in a non-cancelable alert whose message names the count from the arguments
     * and the name. Either button closes the score sheet, but only yes calls onDeleteClick.
     */
    private fun showDeleteDialog(){
        val dialog = AlertDialog.Builder(requireContext())
        dialog.setTitle(getString(R.string.delete))
        dialog.setMessage(getString(R.string.delete) + " " + count + " " + getString(R.string.from) + " " + name + "?")
        dialog.setCancelable(false)
        dialog.setPositiveButton(getString(R.string.yes)
        ) { _, _ ->
            onComplete.onDeleteClick()
            dismissAllowingStateLoss()
        }
        dialog.setNegativeButton(getString(R.string.cancel)
        ) { _, _ -> dismissAllowingStateLoss() }
        val alert = dialog.create()
        alert.show()
    }
    /**
     * Requests the soft keyboard for the given view; inputMethodManager is set in onAttach, so
     * this only works once the fragment is attached.
     */
    fun showKeyboard(view: View
    ) {
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Hides the soft keyboard through the window token of the given view, so the view must be
     * attached to a window.
     */
    fun hideKeyboard(view : View
    ) {
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun addNumber(n: String){
        // Caps the score at 3 digits when max999 is on, else 2: the guard returns once the text
        // already has more than 2 (or 1) characters, so 99 or 999 is the largest value typed.
        if(requireView().findViewById<TextView>(R.id.score_ASD).text.toString().length > if(max999) 2 else 1) return
        // A lone "0" is replaced rather than extended, so no leading zeros appear; for example,
        // "0" then 5 gives "5", while "1" then 2 gives "12".
        if(requireView().findViewById<TextView>(R.id.score_ASD).text.toString() == "0") requireView().findViewById<TextView>(
            R.id.score_ASD
        ).text = n
        else requireView().findViewById<TextView>(R.id.score_ASD).text = requireView().findViewById<TextView>(R.id.score_ASD).text.toString() + n
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Every result of this sheet is sent through this reference, and showKeyboard depends on
        // the input method manager fetched on the next line.
        onComplete = context as OnComplete
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    }

}
