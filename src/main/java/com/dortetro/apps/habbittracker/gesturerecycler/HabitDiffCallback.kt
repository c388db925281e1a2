package com.dortetro.apps.habbittracker.gesturerecycler

import androidx.recyclerview.widget.DiffUtil
import com.dortetro.apps.habbittracker.pojos.HabitItem

class HabitDiffCallback(private val oldList: List<HabitItem>, private val newList: List<HabitItem>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldPos: Int, newPos: Int) =
            oldList[oldPos].id == newList[newPos].id && oldList[oldPos].type == newList[newPos].type

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        val old = oldList[oldPos]
        val new = newList[newPos]
        return old.title == new.title && old.dailyTarget == new.dailyTarget && old.icon == new.icon &&
                old.cardColor == new.cardColor && old.progress == new.progress
    }
}
