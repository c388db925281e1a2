package com.dortetro.apps.alarm.interfaces

import java.util.Calendar

/** Day bits: Monday 0x01 ... Saturday 0x20, Sunday 0x40. */
data class DaysOfWeek(val coded: Int) {
    fun isSet(calendarDay: Int): Boolean = coded and (1 shl ((calendarDay + 5) % 7)) != 0
}

/** A weekly alarm has date 0; a one-time alarm fires at date (epoch millis). */
data class AlarmValue(
    val id: Int,
    val isEnabled: Boolean = false,
    val hour: Int = 0,
    val minute: Int = 0,
    val daysOfWeek: DaysOfWeek = DaysOfWeek(0),
    val date: Long = 0,
    val habitId: Long = 0,
    val label: String = ""
) {
    /** The first time strictly after now, or null when the alarm will not fire again. */
    fun nextTime(now: Long): Long? {
        if (!isEnabled) return null
        if (date > 0) return if (date > now) date else null
        if (daysOfWeek.coded and 0x7f == 0) return null
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = now
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        if (calendar.timeInMillis <= now) calendar.add(Calendar.DATE, 1)
        while (!daysOfWeek.isSet(calendar[Calendar.DAY_OF_WEEK])) calendar.add(Calendar.DATE, 1)
        return calendar.timeInMillis
    }
}
