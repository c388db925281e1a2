/*
 * Callback for a dismissed item position and for an item moved from one position to another.
 */
package com.dortetro.apps.habbittracker.itemtouchhelper

interface OnDismissListener {
    fun onDismissed(position: Int)
    fun onItemMoved(fromPosition: Int, toPosition: Int)
}
