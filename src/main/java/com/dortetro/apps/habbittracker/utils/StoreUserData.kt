/*
 * Keeps simple flags and counters in one private SharedPreferences file. apply writes to disk in
 * the background, but reads see the new value at once.
 */
package com.dortetro.apps.habbittracker.utils

import android.content.Context

class StoreUserData(context: Context) {
    private val preferences = context.getSharedPreferences("StoreUserData", Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun setBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /** -1 when nothing is stored under the key. */
    fun getInt(key: String): Int = preferences.getInt(key, -1)

    fun setInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
}
