/*
 * Callbacks an adapter receives when a row is moved or dismissed.
 */
package com.belbevik.dominoscore.adapter.helper

interface ItemTouchHelperAdapter {

    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onItemDismiss(position: Int)
}
