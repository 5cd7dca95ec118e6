/*
 * Stateless dialog click handler with an empty body, for buttons that need no action.
 */
package com.belbevik.dominoscore

import android.content.DialogInterface

internal object DeleteCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
