/*
 * Answers which adapter positions are on screen, whichever of the three supported layout managers
 * the list uses. A staggered grid reports one position per span. The first visible position is
 * therefore the smallest of those values, and the last visible position is the largest. Every
 * query throws a RuntimeException when no layout manager is set, and the position queries return 0
 * for any other layout manager type.
 */
package com.obdelia.luluchatchannel.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * RecyclerView that reports visible item positions for linear, grid and staggered layouts.
 */
class ChannelBaseRecyclerView : RecyclerView {

    fun firstVisibleItemPosition(): Int {
        // GridLayoutManager extends LinearLayoutManager, so it would match either branch; both
        // branches call the same method.
        return when (val layoutManager = if (layoutManager == null) throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager") else layoutManager) {
            is GridLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            is LinearLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            is StaggeredGridLayoutManager -> {
                // One slot per span; for example, spans reporting [4, 2, 5] give 2.
                val firstPositions = IntArray(layoutManager.spanCount)
                layoutManager.findFirstVisibleItemPositions(firstPositions)
                findMin(firstPositions)
            }
            else -> 0
        }
    }

    /**
     * Reads array[0], so it relies on a span count of at least one; for example, [7, 9, 8] returns
     * 9.
     */
    private fun findMax(array: IntArray): Int {
        var max = array[0]
        for (value in array) {
            if (value >= max) {
                max = value
            }
        }
        return max
    }

    /**
     * Same scan as findMax with the comparison reversed; for example, [4, 2, 5] returns 2.
     */
    private fun findMin(array: IntArray): Int {
        var min = array[0]
        for (value in array) {
            if (value < min) {
                min = value
            }
        }
        return min
    }

    fun lastVisibleItemPosition(): Int {
        return when (val layoutManager = if (layoutManager == null) throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager") else layoutManager) {
            is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> {
                // Spans reporting [8, 11, 9] give 11 as the last visible position.
                val lastPositions = IntArray(layoutManager.spanCount)
                layoutManager.findLastVisibleItemPositions(lastPositions)
                findMax(lastPositions)
            }
            else -> 0
        }
    }

    fun visibleItemCount(): Int {
        // Counts the child views currently attached to the layout manager rather than computing
        // the count from the first and last positions.
        return if (layoutManager == null) throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager") else layoutManager!!.childCount
    }

    /**
     * Generates the one-, two- and three-argument constructors for Java callers and XML inflation.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

}
