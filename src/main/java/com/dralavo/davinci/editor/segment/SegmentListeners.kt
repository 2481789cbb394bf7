package com.dralavo.davinci.editor.segment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import model.SegmentItem

/**
 * A tap on the segment list: the add entry picks another image, an image selects its segment (after
 * the page agrees to leave the current one's unsaved strokes).
 */
class SegmentItemClickListener(private val fragment: SegmentFragment) : SegmentAdapter.ItemClickListener {

    override fun onItemClick(item: SegmentItem, viewType: Int) {
        if (viewType == 1) {
            fragment.onAddSegmentRequested("2")
            return
        }
        val viewModel = ViewModelProvider(fragment.requireActivity()).get(SegmentViewModel::class.java)
        if (item != viewModel.selectedSegment && fragment.canLeavePage()) {
            viewModel.selectedSegment = item
        }
    }
}

/** The guide over the segment page goes away when tapped. */
object GuideClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        v.visibility = View.GONE
    }
}
