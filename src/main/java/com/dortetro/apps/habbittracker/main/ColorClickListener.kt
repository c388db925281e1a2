package com.dortetro.apps.habbittracker.main

import android.view.View
import androidx.core.content.ContextCompat
import com.habit.listdaily.R
import kotlinx.android.synthetic.main.dialog_add_habit.view.*

/** Enlarges and highlights the tapped swatch, shrinks the others and keeps its colour. */
class ColorClickListener(
    private val mView: View,
    private val activity: MainActivity,
    private val padding: Int,
    private val margin: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val swatches = listOf(mView.color1, mView.color2, mView.color3, mView.color4)
        val colors = listOf("#6cbad3", "#ffc001", "#f76047", "#FFFFFF")
        val normal = listOf(R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3, R.drawable.icon_4)
        val selected = listOf(R.drawable.icon_1_selected, R.drawable.icon_2_selected, R.drawable.icon_3_selected, R.drawable.icon_4_selected)
        for (i in swatches.indices) {
            val isSelected = swatches[i] == view
            val swatch = swatches[i]
            swatch.background = ContextCompat.getDrawable(activity, if (isSelected) selected[i] else normal[i])
            swatch.layoutParams.width = if (isSelected) padding else margin
            swatch.layoutParams.height = if (isSelected) padding else margin
            swatch.requestLayout()
            if (isSelected) {
                activity.selectedColor = colors[i]
            }
        }
    }
}
