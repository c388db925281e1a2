/*
 * Converts dp to pixels using the screen's density; for example, 6 dp at density 2 gives 12 px.
 */
package com.dortetro.apps.habbittracker.views.tagview

import android.content.Context
import android.util.TypedValue

object Utils {
    fun dp2px(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
