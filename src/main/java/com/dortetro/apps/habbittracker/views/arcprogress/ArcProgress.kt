/*
 * Draws a round gauge: a 270-degree track, a coloured arc over it for the percent done, and the
 * percent as text in the middle.
 */
package com.dortetro.apps.habbittracker.views.arcprogress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class ArcProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Values outside 0 to 100 are clamped, so 130 shows 100%, and every change redraws the view.
     */
    var progress = 0
        set(value) {
            field = value.coerceIn(0, 100)
            invalidate()
        }

    private var finishedColor = Color.parseColor("#6CBAD3")
    private val unfinishedColor = Color.parseColor("#DDDDDD")
    private val density = resources.displayMetrics.density
    private val rect = RectF()

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Sizes are dp multiplied by screen density, so the text does not follow the user's font
        // size setting.
        strokeWidth = 4 * density
        strokeCap = Paint.Cap.ROUND
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 13 * density
        val a = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
        color = a.getColor(0, Color.GRAY)
        a.recycle()
    }

    fun setFinishedStrokeColor(color: Int) {
        finishedColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = arcPaint.strokeWidth / 2
        // The rectangle is inset by half the stroke width so the thick line is not cut off at the
        // view's edges.
        rect.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        arcPaint.color = unfinishedColor
        // Angles run clockwise from three o'clock, so starting at 135 and sweeping 270 leaves the
        // gap at the bottom. Progress 50 sweeps 135 degrees.
        canvas.drawArc(rect, 135f, 270f, false, arcPaint)
        arcPaint.color = finishedColor
        canvas.drawArc(rect, 135f, 270f * progress / 100f, false, arcPaint)
        // Shifting the baseline by half of ascent plus descent centres the text vertically.
        val y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText("$progress%", rect.centerX(), y, textPaint)
    }
}
