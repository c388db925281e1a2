/*
 * Moves one item between two indexes by removing and then re-adding it, and reverts by moving it
 * back from the target to the source, reporting a single move each time.
 */
package com.dortetro.apps.habbittracker.gesturerecycler.transactions

internal class MoveTransaction<T>(private val from: Int, private val to: Int, private val headerEnabled: Boolean) : Transaction<T> {
    override fun perform(transactional: Transactional<T>): Boolean {
        return transactional.data.run {
            removeAt(from)?.also {
                // The item is removed first, so to is an index in the shortened list; for example,
                // from 0 to 2 on [a,b,c] gives [b,c] and then [b,c,a].
                add(to, it)
                val headerValue = if (headerEnabled) 1 else 0
                transactional.notifyMoved(from + headerValue, to + headerValue)
            } != null
        }
    }

    override fun revert(transactional: Transactional<T>): Boolean {
        return transactional.data.run {
            removeAt(to)?.also {
                add(from, it)
                val headerValue = if (headerEnabled) 1 else 0
                transactional.notifyMoved(to + headerValue, from + headerValue)
            } != null
        }
    }
}
