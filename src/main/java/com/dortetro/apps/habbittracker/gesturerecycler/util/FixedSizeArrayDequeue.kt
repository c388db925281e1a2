/*
 * A deque whose offer drops the oldest element when it is full; for example, offering a fourth
 * item with maxSize 3 keeps the newest three.
 */
package com.dortetro.apps.habbittracker.gesturerecycler.util

import java.util.ArrayDeque

internal class FixedSizeArrayDequeue<E>(private val maxSize: Int) : ArrayDeque<E>(maxSize) {

    override fun offer(e: E): Boolean {
        if (size == maxSize) removeFirst()
        return super.offer(e)
    }

}
