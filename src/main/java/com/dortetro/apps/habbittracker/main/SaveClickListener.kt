/*
 * Checks the add-habit dialog and writes it into a HabitItem, creating one when none is being
 * edited. The row is saved before setOrUpdateAlarm runs; then UPDATE_DATA makes the lists reload
 * and the dialog closes. A failed check leaves the dialog open with an error on that field, and
 * the title is checked first.
 */
package com.dortetro.apps.habbittracker.main

import android.app.Dialog
import android.content.Intent
import android.view.View
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.habit.listdaily.R
import com.reactiveandroid.query.Select
import kotlinx.android.synthetic.main.dialog_add_habit.view.*

/** Checks the title and target, then saves a new or the edited habit and sets its reminders. */
class SaveClickListener(
    private val mView: View,
    private val selectedDaysMap: HashMap<String, Boolean>,
    private val activity: MainActivity,
    private val habitItem: HabitItem?,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val title = mView.habit_title.text.toString().trim()
        // Empty or non-numeric text becomes 0, which the check below rejects like any value under
        // 1.
        val target = mView.habit_target_number.text.toString().trim().toIntOrNull() ?: 0
        if (title.isEmpty()) {
            mView.habit_title.error = activity.getString(R.string.dlg_error_required)
            return
        }
        if (target < 1) {
            mView.habit_target_number.error = activity.getString(R.string.dlg_error_required)
            return
        }
        var dailyTarget = 1
        if (mView.habit_daily_target_number.visibility == View.VISIBLE) {
            // This field is read only while it is shown; empty, non-numeric or below-1 input gives
            // 1.
            dailyTarget = (mView.habit_daily_target_number.text.toString().trim().toIntOrNull() ?: 1).coerceAtLeast(1)
        }
        val days = listOf(mView.monday, mView.tuesday, mView.wednesday, mView.thirsday, mView.friday, mView.saturday, mView.sunday)

        val isNew = habitItem == null
        val habit = habitItem ?: HabitItem()
        if (isNew) {
            // A new habit takes the current row count as its position; for example, 4 stored rows
            // give position 4.
            habit.orderPosition = Select.from(HabitItem::class.java).fetch().size
        }
        habit.title = title
        // Selected days are kept in Monday-to-Sunday order and written as list text, so two days
        // give "[<title>, <title>]" and none gives "[]".
        habit.schedule = days.map { it.tag.toString() }.filter { selectedDaysMap.containsKey(it) }.toString()
        // Dates and times are joined with commas, and neither tag format contains one.
        habit.tags = mView.tag_cont.getTags().joinToString(",") { it.text }
        habit.dailyTime = mView.tagsForTime.getTags().joinToString(",") { it.text }
        habit.target = target
        habit.dailyTarget = dailyTarget
        // storeDailyTarget is the per-day goal that HabitDoneClickListener falls back to when
        // nothing is stored for today.
        habit.storeDailyTarget = dailyTarget
        habit.notes = mView.tv_notes.text.toString().trim()
        habit.cardColor = if (activity.selectedColor.isEmpty()) "#FFFFFF" else activity.selectedColor
        habit.icon = activity.selectedIcon
        habit.isReminder = if (mView.radio_on.isChecked) 1 else 0
        habit.save()

        activity.setOrUpdateAlarm(isNew, habit)
        activity.sendBroadcast(Intent(Constants.UPDATE_DATA))
        dialog.dismiss()
    }
}
