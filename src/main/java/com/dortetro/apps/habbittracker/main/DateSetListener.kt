/*
 * Turns a date picked in the add-habit dialog into a removable tag in the dialog's date row.
 * addDeletableTag builds these tags for both this listener and TimeSetListener.
 */
package com.dortetro.apps.habbittracker.main

import android.view.View
import com.dortetro.apps.habbittracker.views.tagview1.Tag
import com.dortetro.apps.habbittracker.views.tagview1.TagView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.dialog_add_habit.view.*

/** Adds the picked date as a "d MMM" tag (the form TodayFragment and createAlarms read). */
class DateSetListener(
    private val mView: View,
    private val selectedDaysMap: HashMap<String, Boolean>,
    private val activity: MainActivity
) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // Calendar.set counts months from zero, as monthOfYear already does. Hour and minute stay
        // at the moment of picking, but the format drops them.
        calendar.set(year, monthOfYear, dayOfMonth)
        addDeletableTag(mView.tag_cont, SimpleDateFormat("d MMM", Locale.ENGLISH).format(calendar.time))
    }
}

/** Adds a deletable tag to the container. */
internal fun addDeletableTag(container: TagView, text: String) {
    val tag = Tag(text)
    tag.tagTextSize = 12f
    tag.isDeletable = true
    container.addTag(tag)
}
