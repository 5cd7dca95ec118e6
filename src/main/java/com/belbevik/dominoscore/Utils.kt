/*
 * Extension helpers for views: one toggles visibility, and the other reduces a TextWatcher to a
 * single callback.
 */
package com.belbevik.dominoscore

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

fun View.isVisible(isVisible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view takes no layout space.
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun EditText.onTextChange(f: (CharSequence) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            f(s)
        }
    })
}
