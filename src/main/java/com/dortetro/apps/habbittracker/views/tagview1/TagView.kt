/*
 * Keeps tagList and its child views in the same order: addTag appends one of each, and remove
 * drops the same index from both. Children must therefore be added and removed only through these
 * methods. onMeasure and onLayout share one wrapping rule, placing tags left to right with a 6 dp
 * gap and starting a new row when the next tag would cross the right padding.
 */
package com.dortetro.apps.habbittracker.views.tagview1

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dortetro.apps.habbittracker.views.tagview.Utils
import com.habit.listdaily.R

/** Wrapping row of tags; a deletable tag has an "×" that calls the delete listener. */
class TagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    interface OnTagDeleteListener {
        fun onTagDeleted(view: TagView, tag: Tag, position: Int)
    }

    private val tagList = ArrayList<Tag>()
    private var deleteListener: OnTagDeleteListener? = null
    private val gap = Utils.dp2px(context, 6f).toInt()

    fun setOnTagDeleteListener(listener: OnTagDeleteListener) {
        deleteListener = listener
    }

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    fun getTags(): List<Tag> = ArrayList(tagList)

    fun addTag(tag: Tag) {
        val pad = Utils.dp2px(context, 8f).toInt()
        val item = LinearLayout(context)
        item.gravity = Gravity.CENTER_VERTICAL
        item.setPadding(pad, pad / 2, pad, pad / 2)
        item.background = GradientDrawable().apply {
            cornerRadius = pad * 2f
            setColor(Color.parseColor("#6cbad3"))
        }
        item.addView(label(tag.text, tag.tagTextSize))
        if (tag.isDeletable) {
            val delete = label("  ×", tag.tagTextSize + 2)
            delete.contentDescription = context.getString(R.string.dlg_delete_tag)
            delete.setOnClickListener {
                // The position is looked up at tap time, because earlier deletions shift the
                // indexes.
                val position = tagList.indexOf(tag)
                // Without a listener the tag removes itself. A listener that does not call remove
                // leaves the tag shown.
                if (deleteListener != null) deleteListener!!.onTagDeleted(this, tag, position) else remove(position)
            }
            item.addView(delete)
        }
        tagList.add(tag)
        addView(item)
    }

    fun remove(position: Int) {
        // Out-of-range positions, such as -1 for a missing tag, do nothing.
        if (position in tagList.indices) {
            tagList.removeAt(position)
            removeViewAt(position)
        }
    }

    private fun label(text: String, size: Float) = TextView(context).apply {
        this.text = text
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // With no width limit, every tag stays on one row.
        val max = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else width - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The x > 0 check puts a tag wider than the row on a row of its own, rather than
            // leaving an empty row before it. For example, with 200 px of room, 80 px tags and a 6
            // px gap, the first two tags end at 80 and 166, and the third would end at 252, so it
            // wraps.
            if (x > 0 && x + child.measuredWidth > max) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        // Height is the rows plus padding, with no gap after the last row; with no tags, only the
        // padding remains.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
            resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val max = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // This uses the same rule as onMeasure, shifted by the padding, so tags land on the
            // rows that were measured.
            if (x > paddingLeft && x + child.measuredWidth > max) {
                x = paddingLeft
                y += rowHeight + gap
                rowHeight = 0
            }
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
