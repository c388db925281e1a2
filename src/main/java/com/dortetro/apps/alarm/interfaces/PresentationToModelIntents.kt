package com.dortetro.apps.alarm.interfaces

import android.content.Context
import android.content.Intent
import com.dortetro.apps.alarm.model.AlarmsReceiver

object PresentationToModelIntents {
    @JvmStatic
    fun dismissAlarm(context: Context, action: String, id: Int) {
        context.sendBroadcast(Intent(context, AlarmsReceiver::class.java).setAction(action).putExtra(AlarmsReceiver.EXTRA_ID, id))
    }
}
