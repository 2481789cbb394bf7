/*
 * Sets the horizontal spacing for each filter item: the item at adapter position 0 gets
 * firstItemLeftMargin on its left, any other item gets itemLeftMargin, and every item gets
 * itemRightMargin on its right. Views with no adapter position (-1) take the non-first spacing.
 */
package com.bi.minivideo.main.camera.record.beauty.recyclerviewadapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class BeautyFilterItemDecoration(
        private val firstItemLeftMargin: Int,
        private val itemLeftMargin: Int,
        private val itemRightMargin: Int
): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) {
            outRect.left = firstItemLeftMargin
            outRect.right = itemRightMargin
        } else {
            outRect.left = itemLeftMargin
            outRect.right = itemRightMargin
        }
    }
}
