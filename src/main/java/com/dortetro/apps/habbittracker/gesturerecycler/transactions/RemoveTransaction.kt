/*
 * Removes the item at an index and keeps it, so revert can put it back at the same index.
 */
package com.dortetro.apps.habbittracker.gesturerecycler.transactions

internal class RemoveTransaction<T>(private val position: Int, private val headerEnabled: Boolean) : Transaction<T> {
    /**
     * It stays null until perform succeeds; while it is null, revert changes nothing and returns
     * false.
     */
    private var item: T? = null

    override fun perform(transactional: Transactional<T>): Boolean {
        return transactional.data.removeAt(position)?.also {
            item = it
            transactional.notifyRemoved(position + if (headerEnabled) 1 else 0)
        } != null
    }

    override fun revert(transactional: Transactional<T>): Boolean {
        return item?.also {
            transactional.data.add(position, it)
            transactional.notifyInserted(position + if (headerEnabled) 1 else 0)
        } != null
    }

}
