/*
 * Lets an ItemTouchHelper drag grid items in all four directions after a long press, with swiping
 * off. Each step of a drag sends a from/to adapter position pair to onItemMove and returns true,
 * so the helper counts the move as made; the listener moves its data to match. onDragStart fires
 * when a drag begins, and onDragEnd when the helper clears the view at the drop.
 */
package com.ai.material.videoeditor3.widget

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Long-press drag to reorder the items of a grid; the listener moves its data along.
 */
class ItemTouchCallback(private val listener: OnItemTouchListener) : ItemTouchHelper.Callback() {

    interface OnItemTouchListener {
        fun onDragStart(viewHolder: RecyclerView.ViewHolder)

        fun onItemMove(from: Int, to: Int)

        /**
         * The item was dropped at position.
         */
        fun onDragEnd(position: Int, view: View)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        // Passing 0 as the swipe flags turns off every swipe direction.
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Both adapter positions are passed on unchecked, so either can be
        // RecyclerView.NO_POSITION (-1) if a holder is mid-layout.
        listener.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // On release the helper calls this with ACTION_STATE_IDLE and a null holder, hence the
        // null check.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            listener.onDragStart(viewHolder)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // clearView also runs after a drag with no move, so onDragEnd can get the position the
        // drag started from.
        listener.onDragEnd(viewHolder.adapterPosition, viewHolder.itemView)
    }
}
