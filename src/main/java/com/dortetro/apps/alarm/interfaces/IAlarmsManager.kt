package com.dortetro.apps.alarm.interfaces

interface IAlarmsManager {
    fun createNewAlarm(): Alarm

    fun getAlarm(id: Int): Alarm?

    /** Stops the sound and clears the notification of the alarm's habit. */
    fun dismiss(alarm: Alarm)
}
