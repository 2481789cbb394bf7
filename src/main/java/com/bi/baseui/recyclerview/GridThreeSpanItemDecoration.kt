package com.bi.baseui.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps of [space] pixels between the cells of a three-column grid, none along its borders.
 */
class GridThreeSpanItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val column = position % SPAN_COUNT
        outRect.left = column * space / SPAN_COUNT
        outRect.right = space - (column + 1) * space / SPAN_COUNT
        if (position >= SPAN_COUNT) outRect.top = space
    }

    companion object {
        private const val SPAN_COUNT = 3
    }
}
