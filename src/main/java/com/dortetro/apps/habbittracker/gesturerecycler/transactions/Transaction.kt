/*
 * Contract for a reversible list edit: perform applies it and revert undoes it, and each returns
 * whether it took effect.
 */
package com.dortetro.apps.habbittracker.gesturerecycler.transactions

interface Transaction<T> {
    fun perform(transactional: Transactional<T>): Boolean
    fun revert(transactional: Transactional<T>): Boolean
}
