package com.dortetro.apps.alarm.interfaces

interface Alarm {
    val id: Int
    val data: AlarmValue

    /** Applies the editor to the alarm's value, stores it and sets the alarm for its next time. */
    fun edit(editor: (AlarmValue) -> AlarmValue)

    fun delete()
}
