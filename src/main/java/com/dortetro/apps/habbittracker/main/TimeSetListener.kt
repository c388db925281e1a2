/*
 * Turns a time picked in the add-habit dialog into a removable tag in the dialog's time row.
 */
package com.dortetro.apps.habbittracker.main

import android.view.View
import com.dortetro.apps.habbittracker.utils.Constants.KEY_IS_12
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.dialog_add_habit.view.*

/** Adds the picked time as a tag in the format createAlarms parses for the KEY_IS_12 setting. */
class TimeSetListener(
    private val activity: MainActivity,
    private val mView: View
) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = hourOfDay
        calendar[Calendar.MINUTE] = minute
        // The 12-hour setting is read at each pick: 14:05 becomes "02:05 PM" or "14:05". Tags
        // added earlier keep their old format, and seconds are not shown.
        val pattern = if (activity.storeUserData.getBoolean(KEY_IS_12)) "hh:mm a" else "HH:mm"
        addDeletableTag(mView.tagsForTime, SimpleDateFormat(pattern, Locale.ENGLISH).format(calendar.time))
    }
}
