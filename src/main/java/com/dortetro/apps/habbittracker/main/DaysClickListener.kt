/*
 * Handles taps on the weekday buttons of the add-habit dialog. SaveClickListener later builds the
 * habit's schedule from the keys left in selectedDaysMap.
 */
package com.dortetro.apps.habbittracker.main

import android.view.View
import androidx.core.content.ContextCompat
import com.dortetro.apps.habbittracker.views.DayView
import com.habit.listdaily.R

/** Toggles a day: its title is a key of selectedDaysMap while it is selected. */
class DaysClickListener(
    private val mView: View,
    private val activity: MainActivity,
    private val selectedDaysMap: HashMap<String, Boolean>
) : View.OnClickListener {

    override fun onClick(view: View) {
        val day = view as DayView
        val key = day.tag.toString()
        // The new state comes from the map, not from the view's own flag, so a day already in the
        // map is always switched off.
        day.isTagSelected = !selectedDaysMap.containsKey(key)
        if (day.isTagSelected) {
            selectedDaysMap[key] = true
        } else {
            selectedDaysMap.remove(key)
        }
        day.background = ContextCompat.getDrawable(activity, if (day.isTagSelected) R.drawable.blue_button else R.drawable.day_button)
    }
}
