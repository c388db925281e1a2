/*
 * Supports only revert, which puts the item at to back at from and reports it as a removal plus an
 * insertion rather than a move.
 */
package com.dortetro.apps.habbittracker.gesturerecycler.transactions

internal class RevertReorderTransaction<T>(private val from: Int, private val to: Int, private val headerEnabled: Boolean) : Transaction<T> {
    override fun perform(transactional: Transactional<T>): Boolean {
        // only reverting is supported
        return false
    }

    override fun revert(transactional: Transactional<T>): Boolean {
        return transactional.data.run {
            removeAt(to)?.also {
                // Each notification uses the data index plus the header offset and is sent right
                // after its own list change.
                transactional.notifyRemoved(to + if (headerEnabled) 1 else 0)
                add(from, it)
                transactional.notifyInserted(from + if (headerEnabled) 1 else 0)
            } != null
        }
    }

}
