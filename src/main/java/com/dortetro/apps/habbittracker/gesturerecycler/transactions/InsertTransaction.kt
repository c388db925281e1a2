/*
 * Inserts an item at a fixed index and undoes it by removing at that same index, so revert expects
 * nothing else to have shifted the list in between.
 */
package com.dortetro.apps.habbittracker.gesturerecycler.transactions

internal class InsertTransaction<T>(private val item: T,
                                    private val position: Int,
                                    private val headerEnabled: Boolean) : Transaction<T> {
    override fun perform(transactional: Transactional<T>): Boolean {
        transactional.data.add(position, item)
        // The header row takes adapter position 0, so data index 2 is reported as 3.
        transactional.notifyInserted(position + if (headerEnabled) 1 else 0)
        return true
    }

    override fun revert(transactional: Transactional<T>): Boolean {
        return transactional.data.removeAt(position)?.also {
            transactional.notifyRemoved(position + if (headerEnabled) 1 else 0)
        } != null
    }
}
