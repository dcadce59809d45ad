/*
 * Callback that reports the position of an item that was clicked, as an Int.
 */
package com.galtanix.`fun`.listners

interface OnRcViewItemClickListener {
    fun onItemClick(position: Int)
}
