/*
 * List helpers: an in-place swap of two indexes and an index offset that is the negative of the
 * header shift.
 */
package com.dortetro.apps.habbittracker.gesturerecycler.util

internal fun <T> MutableList<T>.swap(firstIndex: Int, secondIndex: Int) {
    val temp = get(firstIndex)
    this[firstIndex] = this[secondIndex]
    this[secondIndex] = temp
}

/**
 * With a header, adapter position 1 plus -1 gives data index 0.
 */
fun getDataOffset(headerEnabled: Boolean) = if (headerEnabled) -1 else 0
