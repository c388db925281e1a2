/*
 * Pages through a fixed set of guide images in a RecyclerView. Each position inflates
 * adapter_item_guide and shows one drawable.
 */
package com.dortetro.apps.habbittracker.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.habit.listdaily.R

/**
 * imagesList holds drawable resource ids, and there is one row per id.
 */
class InputGuideAdapter(
    private var activity: Activity,
    private var imagesList: ArrayList<Int>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        var view: View =
            LayoutInflater.from(activity).inflate(R.layout.adapter_item_guide, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        try {
            var guide: AppCompatImageView =
                holder.itemView.findViewById<AppCompatImageView>(R.id.imageViewGuide)
            // If the id is not a valid drawable, the exception is caught and the row's image stays
            // as it was.
            guide.setImageResource(imagesList[pos])
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }

    private inner class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
