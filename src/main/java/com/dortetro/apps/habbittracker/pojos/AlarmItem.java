/*
 * A stored link between a habit and an alarm. EditedAlarmUpdater writes one row with the habit's
 * id and the edited alarm's id.
 */
package com.dortetro.apps.habbittracker.pojos;

import com.reactiveandroid.Model;

public class AlarmItem extends Model {
    private long habitId;
    private int alarmId;

    public AlarmItem() {
    }

    public AlarmItem(long habitId, int alarmId) {
        this.habitId = habitId;
        this.alarmId = alarmId;
    }

    public long getHabitId() {
        return habitId;
    }

    public void setHabitId(long habitId) {
        this.habitId = habitId;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }
}
