/*
 * Shows the list of habits as cards in a RecyclerView, each holding a title, a progress arc and
 * the reminder times. onBindViewHolder reads one HabitItem per row and fills the inflated
 * adapter_item_habit view. getCorrectFormat rewrites the stored times to the 12 or 24 hour format
 * that StoreUserData holds under KEY_IS_12. Taps on the card, edit icon and delete icon are passed
 * to the ItemClickListener, which the caller has to register with setItemClickListener. Any
 * exception while binding is caught and printed, so the row is left only partly filled.
 */
package com.dortetro.apps.habbittracker.adapters

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.StoreUserData
import com.dortetro.apps.habbittracker.utils.Utils
import com.dortetro.apps.habbittracker.views.arcprogress.ArcProgress
import com.habit.listdaily.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AllHabitAdapter(
    private var activity: Activity,
    private var habitList: ArrayList<HabitItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var itemClickListener: ItemClickListener? = null
    private var onItemClickListener: AdapterView.OnItemClickListener? = null
    /**
     * Reads the 12/24 hour preference that getCorrectFormat uses on every bind.
     */
    private var storeUserData: StoreUserData = StoreUserData(activity)
    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(activity).inflate(R.layout.adapter_item_habit, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return habitList.size
    }

    /**
     * The rows are found with findViewById on each bind, because ItemViewHolder keeps no view
     * references.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        try {
            val habitItem: HabitItem = habitList[pos]
            holder.itemView.findViewById<AppCompatTextView>(R.id.pro_title).text =
                habitItem.getTitle()
            // An empty daily time skips setting the text. Whether the schedule line is shown is
            // decided separately, from isReminder below.
            if (habitItem.getDailyTime().length > 0) {
                holder.itemView.findViewById<AppCompatTextView>(R.id.pro_schedule).text =
                    getCorrectFormat(habitItem.getDailyTime())
            }
            // The arc's progress value comes from Utils.calculateProgress for this habit.
            holder.itemView.findViewById<ArcProgress>(R.id.arc_progress).progress =
                Utils.calculateProgress(habitItem)

            // A white card colour, matched in any letter case, is swapped for the cardColor1_
            // resource. Any other string goes through Color.parseColor, so "#ff5722" becomes its
            // ARGB int. An unparsable string throws, and the catch then skips the reminder and
            // click setup below.
            val color = if (habitItem.getCardColor()
                    .equals("#FFFFFF", ignoreCase = true)
            ) ContextCompat.getColor(
                activity,
                R.color.cardColor1_
            ) else Color.parseColor(
                habitItem.getCardColor()
            )

            holder.itemView.findViewById<ArcProgress>(R.id.arc_progress).setFinishedStrokeColor(color)

            // Only a reminder flag of exactly 1 shows the schedule line. Any other value hides it
            // and removes its space.
            if (habitItem.isReminder() == 1) {
                holder.itemView.findViewById<AppCompatTextView>(R.id.pro_schedule).visibility =
                    View.VISIBLE
            } else {
                holder.itemView.findViewById<AppCompatTextView>(R.id.pro_schedule).visibility =
                    View.GONE
            }

            // pos is captured when the row is bound, so each callback reports the position from
            // the last bind. setItemClickListener must be called before any tap, because a tap
            // with no listener hits !! outside the try block.
            holder.itemView.setOnClickListener(View.OnClickListener { itemClickListener!!.onItemClick(pos) })
            holder.itemView.findViewById<ImageView>(R.id.img_edit)
                .setOnClickListener(View.OnClickListener { itemClickListener!!.onEditClick(pos) })
            holder.itemView.findViewById<ImageView>(R.id.img_dlt)
                .setOnClickListener(View.OnClickListener { itemClickListener!!.onDeleteClick(pos) })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Converts the comma separated reminder times to the user's chosen 12/24 hour format
    private fun getCorrectFormat(dailyTime: String): String {
        var formatted = ""
        // If one entry fails to parse, the loop stops and formatted keeps only the entries
        // converted before it.
        try {
            val format12: SimpleDateFormat = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
            val format24: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            // The output pattern follows the user's preference, while format12 and format24 only
            // parse stored entries that are in the other style.
            val format: SimpleDateFormat = SimpleDateFormat(
                if (storeUserData.getBoolean(Constants.KEY_IS_12)) "hh:mm a" else "HH:mm",
                Locale.ENGLISH
            )
            // The entries are split on bare commas and not trimmed. Because the separator is added
            // before every entry except the first, the output keeps the count and order of the
            // input.
            val times = dailyTime.split(",".toRegex()).toTypedArray()
            var i = 0
            while (i < times.size) {
                if (i > 0) {
                    formatted += ","
                }
                // In 24 hour mode an entry that contains am/pm is reparsed and reformatted, and
                // any other entry is copied unchanged. For example, "07:30 PM,08:00" becomes
                // "19:30,08:00".
                if (!storeUserData.getBoolean(Constants.KEY_IS_12)) {
                    if (times[i].contains("am", ignoreCase = true) || times[i].contains(
                            "pm",
                            ignoreCase = true
                        )
                    ) {
                        val instance: Calendar = Calendar.getInstance()
                        instance.time = format12.parse(times[i])!!
                        formatted += format.format(instance.time)
                    } else {
                        formatted += times[i]
                    }
                } else {
                    // In 12 hour mode the rule is reversed, so "19:30" is parsed as 24 hour time
                    // and comes out as "07:30 PM". The English locale fixes the AM/PM text.
                    if (times[i].contains("am", ignoreCase = true) || times[i].contains(
                            "pm",
                            ignoreCase = true
                        )
                    ) {
                        formatted += times[i]
                    } else {
                        val instance: Calendar = Calendar.getInstance()
                        instance.time = format24.parse(times[i])!!
                        formatted += format.format(instance.time)
                    }
                }
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formatted
    }

    private inner class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    /**
     * Every callback receives the adapter position that was captured in onBindViewHolder.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int)

        fun onDeleteClick(position: Int)

        fun onEditClick(position: Int)
    }
}
