package com.dortetro.apps.habbittracker.adapters

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.habbittracker.gesturerecycler.GestureAdapter
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.StoreUserData
import com.dortetro.apps.habbittracker.utils.Utils
import com.habit.listdaily.R

/**
 * Today's habit cards plus the review card (type TYPE_AD). Moves are mirrored into list, the
 * caller's list, so its positions keep matching the rows.
 */
class TodayAdapter(private val activity: Activity, private val list: ArrayList<HabitItem>) :
        GestureAdapter<HabitItem, RecyclerView.ViewHolder>() {
    private val storeUserData = StoreUserData(activity)

    override fun getItemViewType(position: Int) = if (data[position].type == Constants.TYPE_AD) Constants.TYPE_AD else 0

    override fun isGestureEnabled(position: Int) = data[position].type != Constants.TYPE_AD

    override fun onItemMoved(fromPos: Int, toPos: Int) {
        if (fromPos < list.size && toPos < list.size) list.add(toPos, list.removeAt(fromPos))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == Constants.TYPE_AD) R.layout.adapter_item_review else R.layout.adapter_item_today
        return object : RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val view = holder.itemView
        if (item.type == Constants.TYPE_AD) {
            view.findViewById<Button>(R.id.btnReviewRate).setOnClickListener {
                closeReview(holder, Constants.REVIEW_SELECTED)
                openStore()
            }
            view.findViewById<Button>(R.id.btnReviewLater).setOnClickListener { closeReview(holder, Constants.TEMP_REVIEW_SELECTED) }
            return
        }
        view.findViewById<TextView>(R.id.tvTodayTitle).text = item.title
        view.findViewById<ImageView>(R.id.ivTodayBadge).setImageResource(Utils.getResourceId(activity, item.icon))
        view.findViewById<TextView>(R.id.tvTodayLeft).text = activity.getString(R.string.today_left, item.dailyTarget)
        var color = ContextCompat.getColor(activity, R.color.cardColor1_)
        if (item.cardColor.isNotEmpty() && !item.cardColor.equals("#FFFFFF", true)) {
            try {
                color = Color.parseColor(item.cardColor)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        (view as CardView).setCardBackgroundColor(color)
    }

    private fun closeReview(holder: RecyclerView.ViewHolder, key: String) {
        storeUserData.setBoolean(key, true)
        val position = holder.adapterPosition
        if (position !in data.indices) return
        val item = data[position]
        list.removeAll { it === item }
        removeItem(position)
    }

    private fun openStore() {
        val id = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }
}
