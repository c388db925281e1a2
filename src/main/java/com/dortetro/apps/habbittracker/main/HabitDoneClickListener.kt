/*
 * Counts one check-in from a habit's dialog. Today's remaining count lives in StoreUserData under
 * a per-day key, and each tap lowers it. The tap that meets the day's goal also writes a MonthItem
 * row, updates the streak, raises progress and cancels the habit's notification. Afterwards the
 * dialog closes and UPDATE_DATA is sent, even if counting threw an exception.
 */
package com.dortetro.apps.habbittracker.main

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.pojos.MonthItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.NotificationHelper
import com.dortetro.apps.habbittracker.utils.StoreUserData
import com.dortetro.apps.habbittracker.utils.Utils
import com.reactiveandroid.query.Select
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Counts one check-in for today as a swipe on Today does, without the undo snackbar.
 */
class HabitDoneClickListener(
    private val habitItem: HabitItem,
    private val activity: MainActivity,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        try {
            val today = Date()
            val storeUserData = StoreUserData(activity)
            // The key "<id>_dd_MM_yyyy" changes every day, so a new day finds -1 and starts again
            // from storeDailyTarget.
            val keyMonth = habitItem.id.toString() + "_" + SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH).format(today)
            val left = storeUserData.getInt(keyMonth)
            habitItem.dailyTarget = if (left == -1) habitItem.storeDailyTarget else left
            // Nothing is left for today: Today would not list the habit, so nothing is counted.
            if (habitItem.dailyTarget > 0) {
                val progress = habitItem.progress + 1
                // For example, with a per-day goal of 3, target 10 and progress 2, taps one and
                // two only lower dailyTarget to 2 and then 1. Tap three completes the day, leaving
                // progress 3 and dailyTarget 0, and a fourth tap counts nothing. A tap that would
                // reach target completes the day at once, whatever is left.
                if (habitItem.dailyTarget > 1 && progress < habitItem.target) {
                    habitItem.dailyTarget--
                } else {
                    val calendar = Calendar.getInstance()
                    calendar.time = today
                    calendar.add(Calendar.DATE, -1)
                    calculateStreak(calendar)
                    habitItem.dailyTarget--
                    val monthItem = MonthItem()
                    monthItem.habitItemId = habitItem.id
                    monthItem.monthName = Utils.getMonthSign(today)
                    monthItem.date = Utils.getDateSign(today)
                    monthItem.added = 1
                    monthItem.save()
                    habitItem.progress = progress
                    NotificationHelper(activity).manager?.cancel(habitItem.id.toInt())
                }
                habitItem.save()
                storeUserData.setInt(keyMonth, habitItem.dailyTarget)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog.dismiss()
        activity.sendBroadcast(Intent(Constants.UPDATE_DATA))
    }

    // TodayFragment.calculateStreak, walking back at most a week so a habit without days cannot hang.
    private fun calculateStreak(calendar: Calendar) {
        // A habit with date tags skips streak counting entirely, including its best streak.
        if (habitItem.tags.isNotEmpty()) return
        for (i in 0 until 7) {
            // Walking back from yesterday, the first scheduled day decides the result: a MonthItem
            // row for that day extends the streak, and no row restarts it at 1. If no scheduled
            // day turns up within seven days, streaks is unchanged.
            if (habitItem.schedule.contains(Utils.getDayInitials(calendar.time))) {
                val marked = Select.from(MonthItem::class.java).where("itemId=? AND date=? AND monthName=?", habitItem.id, Utils.getDateSign(calendar.time), Utils.getMonthSign(calendar.time)).fetchSingle() != null
                habitItem.streaks = if (marked) habitItem.streaks + 1 else 1
                break
            }
            calendar.add(Calendar.DATE, -1)
        }
        // Taken together, these two lines make bestStreaks the larger of itself and streaks; for
        // example, a best of 4 and a streak rising to 5 gives 5.
        val best = if (habitItem.bestStreaks > 0) habitItem.bestStreaks else habitItem.streaks
        habitItem.bestStreaks = if (best < habitItem.streaks) habitItem.streaks else best
    }
}
