/*
 * Shows a grid or list of badge images in a RecyclerView and reports taps through an
 * AdapterView.OnItemClickListener. badgesList only sets the number of rows. Each image is looked
 * up by name from its position, not from the list's values.
 */
package com.dortetro.apps.habbittracker.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.habit.listdaily.R

class BadgeAdapter(
    private var activity: Activity,
    private var badgesList: ArrayList<Int>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onItemClickListener: AdapterView.OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        var view: View =
            LayoutInflater.from(activity).inflate(R.layout.adapter_item_badge, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        try {
            // The drawable is looked up by name at run time, so position 0 loads "badge_1" and
            // position 4 loads "badge_5". Each row needs a matching drawable in the app package.
            var imageResource: Int = activity.getResources().getIdentifier(
                "badge_" + (pos + 1),
                "drawable",
                activity.getPackageName()
            )
            holder.itemView.findViewById<ImageView>(R.id.imageViewBadge)
                .setImageResource(imageResource)
            // A listener must be set through setOnItemClickListener before a tap. The callback
            // receives null as its AdapterView parent.
            holder.itemView.setOnClickListener(View.OnClickListener { v ->
                onItemClickListener!!.onItemClick(
                    null,
                    v,
                    pos,
                    getItemId(pos)
                )
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The row count is the list size, so there must be a drawable from badge_1 up to badge_<size>.
     */
    override fun getItemCount(): Int {
        return badgesList.size
    }

    private inner class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
