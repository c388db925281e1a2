package com.dortetro.apps.habbittracker.gesturerecycler

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.habbittracker.gesturerecycler.transactions.MoveTransaction
import com.dortetro.apps.habbittracker.gesturerecycler.transactions.RemoveTransaction
import com.dortetro.apps.habbittracker.gesturerecycler.transactions.Transactional

/**
 * Keeps its own copy of the rows; swipes and drags change it only through transactions.
 */
abstract class GestureAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>(), Transactional<T> {
    private var items: MutableList<T> = ArrayList()
    private var listener: OnDataChangeListener<T>? = null
    internal var headerEnabled = false

    override val data: MutableList<T>
        get() = items

    @JvmName("getItems")
    fun getData(): List<T> = items

    fun setData(list: List<T>) {
        items = ArrayList(list)
        notifyDataSetChanged()
    }

    fun setData(list: List<T>, diffCallback: DiffUtil.Callback) {
        val result = DiffUtil.calculateDiff(diffCallback)
        items = ArrayList(list)
        result.dispatchUpdatesTo(this)
    }

    fun setDataChangeListener(listener: OnDataChangeListener<T>) {
        this.listener = listener
    }

    override fun getItemCount() = items.size

    /** Whether the row at this data position may be swiped, dragged or dropped over. */
    open fun isGestureEnabled(position: Int) = true

    /** Called after each one-row move step, once the listener has been told. */
    protected open fun onItemMoved(fromPos: Int, toPos: Int) {}

    protected fun removeItem(position: Int) = RemoveTransaction<T>(position, headerEnabled).perform(this)

    internal fun swipeItem(position: Int, direction: Int) {
        if (removeItem(position)) listener?.onItemRemoved(position, direction)
    }

    internal fun moveItem(fromPos: Int, toPos: Int) {
        var pos = fromPos
        while (pos != toPos) {
            val next = if (toPos > pos) pos + 1 else pos - 1
            val item = items[pos]
            if (!MoveTransaction<T>(pos, next, headerEnabled).perform(this)) return
            listener?.onItemReorder(item, pos, next)
            onItemMoved(pos, next)
            pos = next
        }
    }

    override fun notifyRemoved(position: Int) = notifyItemRemoved(position)

    override fun notifyInserted(position: Int) = notifyItemInserted(position)

    override fun notifyChanged(position: Int) = notifyItemChanged(position)

    override fun notifyMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition, toPosition)

    interface OnDataChangeListener<T> {
        fun onItemReorder(item: T, fromPos: Int, toPos: Int)
        fun onItemRemoved(position: Int, direction: Int)
    }
}
