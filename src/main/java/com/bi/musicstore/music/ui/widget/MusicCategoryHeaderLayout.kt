/*
 * Builds a horizontally scrolling row of text views, one per category, and forwards a tap to the
 * single listener set on it. setData rebuilds the whole row on each call. The listener is looked
 * up at tap time, so it may be set before or after the data.
 */
package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicCategory

/** The row of the store's categories above its featured list; a tap opens that category. */
class MusicCategoryHeaderLayout(context: Context) : HorizontalScrollView(context) {

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    /**
     * Null until it is set, so taps before then do nothing.
     */
    private var onItemClick: ((MusicCategory) -> Unit)? = null

    init {
        isHorizontalScrollBarEnabled = false
        addView(row, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setOnItemClickListener(listener: (MusicCategory) -> Unit) {
        onItemClick = listener
    }

    /** Shows [categories] in their order, in place of those shown before. */
    fun setData(categories: List<MusicCategory>) {
        // Clearing first keeps repeated calls from adding duplicate views; an empty list leaves
        // the row empty.
        row.removeAllViews()
        val padding = resources.getDimensionPixelSize(R.dimen.music_store_category_padding)
        for (category in categories) {
            row.addView(TextView(context).apply {
                text = category.name
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                // Each click lambda captures its own category, so each view reports the category
                // it shows.
                setOnClickListener { onItemClick?.invoke(category) }
            })
        }
    }
}
