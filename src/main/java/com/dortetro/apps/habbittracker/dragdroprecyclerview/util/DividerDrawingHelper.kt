/*
 * Draws two parallel dividers around one RecyclerView item with a single Drawable: the horizontal
 * variant paints a strip below and above the item, and the vertical one paints a strip to its
 * right and left. The edges include the item's current translation, so the strips move with an
 * item that is being dragged or animated, and the item's margins push them outward. Both functions
 * overwrite the drawable's alpha and bounds, and those values stay changed after they return.
 */
package com.dortetro.apps.habbittracker.dragdroprecyclerview.util

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

fun drawHorizontalDividers(
    itemLayout: View,
    canvas: Canvas,
    divider: Drawable,
    left: Int? = null,
    right: Int? = null,
    alpha: Float? = null
) {
    // The cast fails unless the view's layout params are RecyclerView.LayoutParams.
    val params = itemLayout.layoutParams as RecyclerView.LayoutParams
    // A passed left or right replaces the translated edge, but the margin still applies: left = 0
    // with leftMargin 8 gives -8.
    val dividerLeft = (left ?: (itemLayout.left + itemLayout.translationX.toInt())) - params.leftMargin
    val dividerRight = (right ?: (itemLayout.right + itemLayout.translationX.toInt())) + params.rightMargin
    divider.alpha = 255
    if (alpha != null) {
        // alpha is a fraction of full opacity; 0.5 becomes 127 after truncation.
        divider.alpha = (alpha * 255).toInt()
    }

    // Divider below the item, then above it
    var dividerBottom = (itemLayout.bottom + params.bottomMargin) +  itemLayout.translationY.toInt()
    divider.setBounds(dividerLeft, dividerBottom, dividerRight, dividerBottom + divider.intrinsicHeight)
    divider.draw(canvas)
    var dividerTop = (itemLayout.top - params.topMargin) + itemLayout.translationY.toInt()
    divider.setBounds(dividerLeft, dividerTop - divider.intrinsicHeight, dividerRight, dividerTop)
    divider.draw(canvas)
}

fun drawVerticalDividers(
    itemLayout: View,
    canvas: Canvas,
    divider: Drawable,
    top: Int? = null,
    bottom: Int? = null,
    alpha: Float? = null
) {
    val params = itemLayout.layoutParams as RecyclerView.LayoutParams
    val dividerTop = (top ?: (itemLayout.top +  itemLayout.translationY.toInt())) - params.topMargin
    val dividerBottom = (bottom ?: (itemLayout.bottom +  itemLayout.translationY.toInt())) + params.bottomMargin
    divider.alpha = 255
    if (alpha != null) {
        divider.alpha = (alpha * 255).toInt()
    }

    // Divider right of the item, then left of it
    var dividerRight = (itemLayout.right + params.rightMargin) + itemLayout.translationX.toInt()
    divider.setBounds(dividerRight, dividerTop, dividerRight + divider.intrinsicWidth, dividerBottom)
    divider.draw(canvas)
    var dividerLeft = (itemLayout.left - params.leftMargin) + itemLayout.translationX.toInt()
    divider.setBounds(dividerLeft - divider.intrinsicWidth, dividerTop, dividerLeft, dividerBottom)
    divider.draw(canvas)
}
