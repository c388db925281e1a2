/*
 * Exposes the list that transactions edit and the callbacks they call with adapter positions after
 * each change.
 */
package com.dortetro.apps.habbittracker.gesturerecycler.transactions

interface Transactional<T> {
    fun notifyRemoved(position: Int)
    fun notifyInserted(position: Int)
    fun notifyChanged(position: Int)
    fun notifyMoved(fromPosition: Int, toPosition: Int)
    val data: MutableList<T>
}
