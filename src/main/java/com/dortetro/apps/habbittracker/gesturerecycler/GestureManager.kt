package com.dortetro.apps.habbittracker.gesturerecycler

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.habbittracker.gesturerecycler.util.getDataOffset
import com.habit.listdaily.R

/**
 * Attaches an ItemTouchHelper that swipes and drags the rows of the RecyclerView's GestureAdapter.
 */
class GestureManager private constructor(builder: Builder) {
    init {
        val adapter = builder.recyclerView.adapter as GestureAdapter<*, *>
        adapter.headerEnabled = builder.headerEnabled
        val recyclerView = builder.recyclerView
        // A rebuilt manager replaces the earlier helper, so one gesture never acts twice.
        (recyclerView.getTag(R.id.today_touch_helper) as? ItemTouchHelper)?.attachToRecyclerView(null)
        val helper = ItemTouchHelper(TouchCallback(adapter, builder))
        helper.attachToRecyclerView(recyclerView)
        recyclerView.setTag(R.id.today_touch_helper, helper)
    }

    private class TouchCallback(private val adapter: GestureAdapter<*, *>, private val b: Builder) : ItemTouchHelper.Callback() {
        private fun dataPos(holder: RecyclerView.ViewHolder) = holder.adapterPosition + getDataOffset(b.headerEnabled)

        private fun isEnabled(pos: Int) = pos in 0 until adapter.data.size && adapter.isGestureEnabled(pos)

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            if (!isEnabled(dataPos(viewHolder))) return 0
            return makeMovementFlags(b.dragFlags, if (b.swipeEnabled) b.swipeFlags else 0)
        }

        override fun isLongPressDragEnabled() = b.longPressDragEnabled

        override fun isItemViewSwipeEnabled() = b.swipeEnabled

        override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
                isEnabled(dataPos(target))

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = dataPos(viewHolder)
            val to = dataPos(target)
            if (!isEnabled(from) || !isEnabled(to)) return false
            adapter.moveItem(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val pos = dataPos(viewHolder)
            if (pos in 0 until adapter.data.size) adapter.swipeItem(pos, direction)
        }
    }

    class Builder(internal val recyclerView: RecyclerView) {
        internal var swipeEnabled = false
        internal var swipeFlags = 0
        internal var dragFlags = 0
        internal var longPressDragEnabled = false
        internal var headerEnabled = false
        internal var footerEnabled = false

        fun setSwipeEnabled(enabled: Boolean) = apply { swipeEnabled = enabled }

        fun setSwipeFlags(flags: Int) = apply { swipeFlags = flags }

        fun setDragFlags(flags: Int) = apply { dragFlags = flags }

        fun setLongPressDragEnabled(enabled: Boolean) = apply { longPressDragEnabled = enabled }

        fun setHeaderEnabled(enabled: Boolean) = apply { headerEnabled = enabled }

        fun setFooterEnabled(enabled: Boolean) = apply { footerEnabled = enabled }

        fun build() = GestureManager(this)
    }
}
