/*
 * Callbacks a row's holder receives when it is selected or cleared.
 */
package com.belbevik.dominoscore.adapter.helper

interface ItemTouchHelperViewHolder {

    fun onItemSelected()

    fun onItemClear()
}
