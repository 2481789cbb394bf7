package com.bi.baseui.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [space] pixels between the cells of a vertical grid. The first [headerCount] items
 * (full-width headers) get no gap. With the horizontal edge enabled the left and right border gets a
 * gap too; with the vertical edge enabled the top and bottom border does. With half spacing every gap is
 * half of [space].
 */
class GridItemDecoration(private val space: Int, private val headerCount: Int) : RecyclerView.ItemDecoration() {

    private var horizontalEdge = true
    private var verticalEdge = true
    private var halfSpacing = false

    fun setHorizontalEdgeEnabled(enabled: Boolean) {
        horizontalEdge = enabled
    }

    fun setVerticalEdgeEnabled(enabled: Boolean) {
        verticalEdge = enabled
    }

    fun setHalfSpacing(enabled: Boolean) {
        halfSpacing = enabled
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view) - headerCount
        if (position < 0) return
        val space = if (halfSpacing) space / 2 else space
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        if (horizontalEdge) {
            outRect.left = space - column * space / spanCount
            outRect.right = (column + 1) * space / spanCount
        } else {
            outRect.left = column * space / spanCount
            outRect.right = space - (column + 1) * space / spanCount
        }
        if (verticalEdge) {
            if (position < spanCount) outRect.top = space
            outRect.bottom = space
        } else if (position >= spanCount) {
            outRect.top = space
        }
    }
}
