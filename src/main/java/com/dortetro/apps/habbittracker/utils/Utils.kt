/*
 * Shared helpers: a click debounce, a badge drawable lookup, a progress percent, and
 * English-formatted date parts that name days in MonthItem rows and in schedules.
 */
package com.dortetro.apps.habbittracker.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.habit.listdaily.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils {
    private const val CLICK_INTERVAL = 500L
    /**
     * This state is global to the process, so one debounce covers every button that calls
     * checkClickTime.
     */
    private var lastClickTime = Long.MIN_VALUE

    /** False for a second click within CLICK_INTERVAL ms of the last accepted one. */
    fun checkClickTime(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // On the first call, now minus Long.MIN_VALUE overflows to a negative number that lies
        // outside the range, so the first click passes.
        if (now - lastClickTime in 0 until CLICK_INTERVAL) {
            return false
        }
        lastClickTime = now
        return true
    }

    /** The drawable badge_<icon>, or 0 when there is none. */
    fun getResourceId(context: Context, icon: Int): Int =
        context.resources.getIdentifier("badge_$icon", "drawable", context.packageName)

    fun calculateProgress(habitItem: HabitItem): Int =
        if (habitItem.target > 0) habitItem.progress * 100 / habitItem.target else 0

    fun getMonthName(date: Date): String = format("MMMM", date)

    fun getYearName(date: Date): String = format("yyyy", date)

    /** With getDateSign, names one day: the month and year of it. */
    fun getMonthSign(date: Date): String = format("MM_yyyy", date)

    /** With getMonthSign, names one day: the day of the month. */
    fun getDateSign(date: Date): String = format("dd", date)

    /** English short day name ("Mon"), as the day titles in a schedule start. */
    fun getDayInitials(date: Date): String = format("EEE", date)

    /** Starts a mail to the feedback address; nothing is started where no app takes it. */
    fun emailIntent(activity: Activity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", activity.getString(R.string.email_address), null)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * The English locale keeps day and month names the same on every device, which matters because
     * schedule and tag text are compared with them.
     */
    private fun format(pattern: String, date: Date) = SimpleDateFormat(pattern, Locale.ENGLISH).format(date)
}
