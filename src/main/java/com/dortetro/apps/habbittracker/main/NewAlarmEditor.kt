/*
 * Builds the values of a one-time habit reminder: a copy of the alarm's value, enabled, set to
 * calendar's hour, minute and full date, and labelled with the habit's title.
 */
package com.dortetro.apps.habbittracker.main

import android.app.Activity
import com.dortetro.apps.alarm.interfaces.Alarm
import com.dortetro.apps.alarm.interfaces.AlarmValue
import com.dortetro.apps.alarm.interfaces.DaysOfWeek
import com.dortetro.apps.habbittracker.pojos.HabitItem
import java.util.Calendar

/** Makes the alarm a one-time reminder of the habit at the date and time in calendar. */
class NewAlarmEditor(
    private val alarm: Alarm,
    private val calendar: Calendar,
    private val activity: Activity,
    private val habit: HabitItem
) : (AlarmValue) -> AlarmValue {

    /**
     * DaysOfWeek(0) together with a set date marks the one-time form. NewAlarmSchedule's weekly
     * form is the reverse: days set and date 0. Fields not named here keep their old values.
     */
    override fun invoke(value: AlarmValue): AlarmValue = value.copy(
        isEnabled = true,
        hour = calendar[Calendar.HOUR_OF_DAY],
        minute = calendar[Calendar.MINUTE],
        daysOfWeek = DaysOfWeek(0),
        date = calendar.timeInMillis,
        habitId = habit.id,
        label = habit.title
    )
}
