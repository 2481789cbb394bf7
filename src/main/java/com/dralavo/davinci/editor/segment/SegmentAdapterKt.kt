/*
 * Diff rules for SegmentAdapter: items with the same id count as the same row, and a row is
 * rebound only when == reports a change.
 */
package com.dralavo.davinci.editor.segment

import androidx.recyclerview.widget.DiffUtil
import model.SegmentItem

val itemCallback: DiffUtil.ItemCallback<SegmentItem> = object : DiffUtil.ItemCallback<SegmentItem>() {
    override fun areItemsTheSame(oldItem: SegmentItem, newItem: SegmentItem): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: SegmentItem, newItem: SegmentItem): Boolean {
        return oldItem == newItem
    }
}
