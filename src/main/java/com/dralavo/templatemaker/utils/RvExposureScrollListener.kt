package com.dralavo.templatemaker.utils

import androidx.recyclerview.widget.RecyclerView

/**
 * Reports the positions of a list that came into view: each time scrolling stops, the visible
 * positions not reported since the last [reset] go to the listener of [setExposureCallback].
 */
class RvExposureScrollListener(private var callback: ExposureCallback?) : RecyclerView.OnScrollListener() {

    private val exposed = HashSet<Int>()
    private var listener: ((Set<Int>) -> Unit)? = null

    fun setExposureCallback(listener: (Set<Int>) -> Unit) {
        this.listener = listener
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            report()
        }
    }

    private fun report() {
        val cb = callback ?: return
        if (cb.isDataEmpty()) {
            return
        }
        val first = cb.firstVisiblePosition()
        val last = cb.lastVisiblePosition()
        if (first < 0 || last < first) {
            return
        }
        val fresh = (first..last).filterTo(HashSet()) { exposed.add(it) }
        if (fresh.isNotEmpty()) {
            listener?.invoke(fresh)
        }
    }

    fun reset() {
        exposed.clear()
    }

    fun release() {
        callback = null
        listener = null
        exposed.clear()
    }
}
