/*
 * Pages through guide screens in a RecyclerView. It reuses the adapter_item_guide layout to show
 * one PremiumGuide image and title per position. The last screen's image is drawn inset with
 * margins, and every other screen is drawn edge to edge.
 */
package com.dortetro.apps.habbittracker.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.habbittracker.models.PremiumGuide
import com.habit.listdaily.R

class ScreenGuideAdapter(
    private var activity: Activity,
    private var imagesList: ArrayList<PremiumGuide>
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
            // The cast requires imageViewGuide's parent to be a LinearLayout. If it is not, the
            // exception is caught and nothing on the row is bound.
            var layoutParams: LinearLayout.LayoutParams =
                (holder.itemView.findViewById<View>(R.id.imageViewGuide)
                    .getLayoutParams() as LinearLayout.LayoutParams)
            // setMargins takes pixels, so the last page is inset by 200 pixels at the sides and
            // 150 at the top and bottom on every screen density.
            if (pos == imagesList.size - 1) {
                layoutParams.setMargins(200, 150, 200, 150)
            } else {
                // Rows are recycled, so the margins are reset to zero here. Without the reset, a
                // view that last showed the final page would keep its inset.
                layoutParams.setMargins(0, 0, 0, 0)
            }
            guide.setLayoutParams(layoutParams)
            guide.setImageResource(
                imagesList[pos]
                    .getImage()
            )

            // The title view is part of the same layout as the image, and its text comes from the
            // same PremiumGuide entry.
            holder.itemView.findViewById<AppCompatTextView>(R.id.textViewGuideTitle)
                .setText(imagesList[pos].getTitle())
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
