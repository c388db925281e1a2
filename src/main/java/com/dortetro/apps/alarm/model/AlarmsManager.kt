package com.dortetro.apps.alarm.model

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.AlarmManagerCompat
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.alarm.interfaces.Alarm
import com.dortetro.apps.alarm.interfaces.AlarmValue
import com.dortetro.apps.alarm.interfaces.DaysOfWeek
import com.dortetro.apps.alarm.interfaces.IAlarmsManager
import com.dortetro.apps.habbittracker.utils.NotificationHelper
import com.reactiveandroid.query.Select

class AlarmsManager(private val context: Context, private val onChanged: () -> Unit) : IAlarmsManager {
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    override fun createNewAlarm(): Alarm {
        val record = AlarmRecord()
        record.save()
        onChanged()
        return StoredAlarm(record)
    }

    override fun getAlarm(id: Int): Alarm? =
        Select.from(AlarmRecord::class.java).where("id=?", id).fetchSingle()?.let { StoredAlarm(it) }

    fun getAlarms(): List<Alarm> = Select.from(AlarmRecord::class.java).fetch().map { StoredAlarm(it) }

    override fun dismiss(alarm: Alarm) {
        AlarmApplication.instance.stopCurrentSound()
        NotificationHelper(context).manager?.cancel(alarm.data.habitId.toInt())
    }

    /** Sets the alarm in AlarmManager for its first time after `after`, or only clears it if there is none. */
    fun schedule(alarm: Alarm, after: Long = System.currentTimeMillis()) {
        val time = alarm.data.nextTime(after)
        val operation = fireIntent(alarm.id, time ?: 0)
        alarmManager.cancel(operation)
        if (time == null) return
        if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, time, operation)
        } else {
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, time, operation)
        }
    }

    private fun fireIntent(id: Int, time: Long): PendingIntent {
        val intent = Intent(context, AlarmsReceiver::class.java)
            .setAction(AlarmsReceiver.ACTION_FIRED)
            .putExtra(AlarmsReceiver.EXTRA_ID, id)
            .putExtra(AlarmsReceiver.EXTRA_TIME, time)
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private inner class StoredAlarm(private val record: AlarmRecord) : Alarm {
        override val id: Int = record.id.toInt()
        override var data = AlarmValue(id, record.enabled == 1, record.hour, record.minute,
            DaysOfWeek(record.days), record.date, record.habitId, record.label)
            private set

        override fun edit(editor: (AlarmValue) -> AlarmValue) {
            data = editor(data).copy(id = id)
            record.enabled = if (data.isEnabled) 1 else 0
            record.hour = data.hour
            record.minute = data.minute
            record.days = data.daysOfWeek.coded
            record.date = data.date
            record.habitId = data.habitId
            record.label = data.label
            record.save()
            schedule(this)
            onChanged()
        }

        override fun delete() {
            alarmManager.cancel(fireIntent(id, 0))
            record.delete()
            onChanged()
        }
    }
}
