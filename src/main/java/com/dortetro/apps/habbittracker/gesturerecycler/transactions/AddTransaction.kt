/*
 * Appends one item and undoes it by removing the last element, reporting adapter positions shifted
 * by one when a header row is enabled.
 */
package com.dortetro.apps.habbittracker.gesturerecycler.transactions

internal class AddTransaction<T>(private val item: T, private val headerEnabled: Boolean) : Transaction<T> {
    override fun perform(transactional: Transactional<T>): Boolean {
        val data = transactional.data
        val isAdded = data.add(item)
        if (!isAdded) return false
        // Adding to a list of three puts the item at index 3, which is reported as 4 with a
        // header.
        transactional.notifyInserted(if (headerEnabled) data.size else data.size - 1)
        return true
    }

    override fun revert(transactional: Transactional<T>): Boolean {
        // Revert expects the appended item to still be last, and it computes the position after
        // removal, so it uses size + 1 with a header.
        return transactional.data.removeAt(transactional.data.size - 1)?.also {
            transactional.notifyRemoved(if (headerEnabled) transactional.data.size + 1 else transactional.data.size)
        } != null
    }

}
