/*
 * Exchanges two items in place and reverts by swapping the same pair again, reporting both
 * positions as changed rather than moved.
 */
package com.dortetro.apps.habbittracker.gesturerecycler.transactions

import com.dortetro.apps.habbittracker.gesturerecycler.util.swap

class SwapTransaction<T>(private val firstIndex: Int, private val secondIndex: Int, private val headerEnabled: Boolean) : Transaction<T> {
    override fun perform(transactional: Transactional<T>): Boolean {
        transactional.data.swap(firstIndex, secondIndex)
        notifyChanged(transactional)
        return true
    }

    override fun revert(transactional: Transactional<T>): Boolean {
        // A swap is symmetric, so swapping again restores the list; for example, [a,b,c] with 0
        // and 2 becomes [c,b,a] and then [a,b,c] again.
        transactional.data.swap(secondIndex, firstIndex)
        notifyChanged(transactional)
        return true
    }

    private fun notifyChanged(transactional: Transactional<T>) {
        // Both changed rows shift by one when a header row is present.
        val headerOffset = if (headerEnabled) 1 else 0
        transactional.notifyChanged(firstIndex + headerOffset)
        transactional.notifyChanged(secondIndex + headerOffset)
    }

}
