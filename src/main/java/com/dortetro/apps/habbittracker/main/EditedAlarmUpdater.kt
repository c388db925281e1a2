/*
 * Serves as the update function of an edited alarm: each call stores a row tying the habit to the
 * edited alarm, then returns editedAlarm's current value.
 */
package com.dortetro.apps.habbittracker.main

import com.dortetro.apps.alarm.configuration.EditedAlarm
import com.dortetro.apps.alarm.interfaces.Alarm
import com.dortetro.apps.alarm.interfaces.AlarmValue
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem

/** Commits the edited value and links the alarm to the habit with an AlarmItem row. */
class EditedAlarmUpdater(
    private val alarm: Alarm,
    private val habit: HabitItem,
    private val editedAlarm: EditedAlarm
) : (AlarmValue) -> AlarmValue {

    override fun invoke(value: AlarmValue): AlarmValue {
        AlarmItem(habit.id, editedAlarm.id).save()
        return editedAlarm.value.get()
    }
}
