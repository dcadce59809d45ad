/*
 * Callback with the same shape as the click one, reporting an item position for long presses.
 */
package com.galtanix.`fun`.listners

interface OnRcViewItemLongClickListener {
    fun onItemClick(position: Int)
}
