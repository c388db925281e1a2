/*
 * Declares the calls that acquire and release a service lock.
 */
package com.dortetro.apps.alarm.wakelock

interface Wakelocks {
    fun acquireServiceLock()
    fun releaseServiceLock()
}
