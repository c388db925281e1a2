/*
 * Feeds a grid of numbered cells for a calendar or statistics view through the classic BaseAdapter
 * interface. data supplies each cell's text. flags, read at the same position, picks either a blue
 * rounded background or a plain rounded one.
 */
package com.dortetro.apps.habbittracker.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.habit.listdaily.R

/**
 * data and flags are parallel lists. flags needs an entry for every position in data.
 */
class CalenderItemAdapter(
    private var mContext: Context,
    private var data: ArrayList<String>,
    private var flags: ArrayList<Boolean>
) : BaseAdapter() {
    private var layoutParams: ViewGroup.LayoutParams
    private var widthAndHeight = 0
    override fun getItem(position: Int): Any {
        return 0
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Views are reused when the grid supplies one, and inflated from adapter_item_statistic only
     * when it does not.
     */
    override fun getView(position: Int, cView: View?, parent: ViewGroup): View {
        var cView: View? = cView
        try {
            if (cView == null) {
                val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
                cView =
                    layoutInflater.inflate(R.layout.adapter_item_statistic, parent, false)
            }
            cView!!.findViewById<TextView>(R.id.textViewNumber)
                .setText(data[position])

            // Both branches set a background, so a reused cell never keeps the highlight from its
            // earlier position. If flags is too short, the exception is caught after the text is
            // already set.
            if (flags[position]) {
                cView.findViewById<TextView>(R.id.textViewNumber)
                    .setBackgroundResource(R.drawable.textview_rounded_blue)
            } else {
                cView.findViewById<TextView>(R.id.textViewNumber)
                    .setBackgroundResource(R.drawable.textview_rounded)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return cView!!
    }

    init {
        // Divides 48 by the screen density and truncates. At density 2.0 this gives 24, and at 3.0
        // it gives 16.
        widthAndHeight = (48 / mContext.getResources().getDisplayMetrics().density).toInt()
        layoutParams = ViewGroup.LayoutParams(widthAndHeight, widthAndHeight)
    }
}
