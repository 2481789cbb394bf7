package com.bi.baseui.basecomponent

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.bi.minivideo.camera.LocalMediaInfo
import com.dralavo.widget.MultiStatusView
import tv.athena.core.sly.Sly

/**
 * Base of the pages of the local media picker (photo and video lists), which the list adapters
 * are linked to for context and resources. A page gets the picker's Sly messages while it exists.
 * The members are the list's questions and taps; a page overrides those it answers.
 */
open class BaseLinkFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sly.subscribe(this)
    }

    override fun onDestroy() {
        Sly.unSubscribe(this)
        super.onDestroy()
    }

    private var statusView: MultiStatusView? = null

    /**
     * Shows a status (MultiStatusView: 0 empty, 1 loading, 2 error) with its text over the page,
     * instead of the list.
     */
    fun showStatus(status: Int, @StringRes text: Int) {
        val root = view as? ViewGroup ?: return
        val statusView = statusView ?: MultiStatusView(root.context).also {
            root.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            statusView = it
        }
        statusView.setEmptyText(text)
        statusView.setErrorText(text)
        statusView.status = status
        statusView.visibility = View.VISIBLE
    }

    fun hideStatus() {
        statusView?.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        statusView = null
    }

    /** The order number (from 1) of the picked path, 0 when it is not picked. */
    open fun getSelectedIndex(path: String): Int = 0

    open fun isSelected(path: String): Boolean = false

    /** Whether the cells show their length. */
    open fun isDurationVisible(): Boolean = true

    /** A cell's file is gone. */
    open fun onFileMissing() {}

    /** The user tapped a cell that is not picked; duration in ms. */
    open fun onItemOpen(item: LocalMediaInfo, duration: Long, position: Int) {}

    /** The user tapped a picked cell: it is unpicked (see unSelect). */
    open fun onItemSelect(item: LocalMediaInfo, position: Int, newDatas: Iterator<LocalMediaInfo>?) {
        unSelect(item, position, newDatas as? MutableIterator<LocalMediaInfo>)
    }

    /** Unpicks the item at position; iterator is the walk over the list in progress, if any. */
    open fun unSelect(info: LocalMediaInfo, position: Int, iterator: MutableIterator<LocalMediaInfo>?) {}
}
