package com.dortetro.apps.alarm.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dortetro.apps.alarm.background.AlertServiceWrapper
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.alarm.configuration.globalInject
import com.dortetro.apps.alarm.interfaces.IAlarmsManager

class AlarmsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getIntExtra(EXTRA_ID, -1)
        val manager = globalInject(IAlarmsManager::class.java).value as AlarmsManager
        val alarm = manager.getAlarm(id)
        when (intent.action) {
            ACTION_FIRED -> if (alarm != null) {
                // The next time after the one that fired, even if it fired a little early.
                manager.schedule(alarm, maxOf(System.currentTimeMillis(), intent.getLongExtra(EXTRA_TIME, 0)))
                context.sendBroadcast(Intent(context, AlertServiceWrapper::class.java).putExtra(EXTRA_ID, id))
            }
            // dismiss stops the sound too; without the alarm only the sound is stopped.
            ACTION_REQUEST_DISMISS -> if (alarm != null) manager.dismiss(alarm) else AlarmApplication.instance.stopCurrentSound()
        }
    }

    companion object {
        const val ACTION_FIRED = "com.dortetro.apps.alarm.ACTION_FIRED"
        const val ACTION_REQUEST_DISMISS = "com.habit.listdaily.model.interfaces.ServiceIntents.ACTION_REQUEST_DISMISS"
        const val EXTRA_ID = "intent.extra.alarm"
        const val EXTRA_TIME = "intent.extra.alarm.time"
    }
}
