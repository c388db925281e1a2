/*
 * A weekday button. On each tap, DaysClickListener sets isTagSelected from selectedDaysMap and
 * picks the background by it.
 */
package com.dortetro.apps.habbittracker.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A weekday toggle of the add-habit dialog; its android:tag is the day's title. */
class DayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    var isTagSelected = false
}
