/*
 * Sets up the reminder notification channel and hands out builders for it. HabitDoneClickListener
 * uses the manager to cancel a habit's notification.
 */
package com.dortetro.apps.habbittracker.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.habit.listdaily.R

class NotificationHelper(private val context: Context) {
    /**
     * This may be null, so each use goes through ?. and is then silently skipped.
     */
    val manager: NotificationManager? =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

    init {
        // Channels exist only from Android 8.0 on. On older versions, the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_HIGH)
            // The app plays the reminder sound itself, so that stopCurrentSound can stop it.
            channel.setSound(null, null)
            manager?.createNotificationChannel(channel)
        }
    }

    /**
     * setAutoCancel makes a notification disappear when it is tapped. The channel was already
     * created in init, before any builder is used.
     */
    fun builder(title: String, text: String): NotificationCompat.Builder =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)

    companion object {
        const val CHANNEL_ID = "habit_reminders"
    }
}
