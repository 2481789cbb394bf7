/*
 * Tracks which adapter positions become completely visible in a RecyclerView laid out by a
 * LinearLayoutManager, and batches id lists for a MaterialShowReport statistics event. Scroll
 * callbacks compare the current visible range with the last one and pass only the newly visible
 * positions to the attached IdsListener. Ids given to addIds are buffered and saved to
 * preferences. They are sent once the buffer reaches the configured maximum, or else when the
 * configured interval since the last report has passed. attach first resends ids left in
 * preferences and then listens to scrolls; detach stops listening.
 */
package com.ai.fly.material.home

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.commopt.PhpStatisticsService
import com.ai.fly.utils.AppConfig2
import com.dralavo.commonutil.util.PrefUtils
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.ReplaySubject
import tv.athena.core.axis.Axis
import kotlin.math.max
import kotlin.math.min

class MaterialShowEvaluator(recyclerView: RecyclerView) {
    private var layoutManager: LinearLayoutManager
    private var recyclerView: RecyclerView?
    private var firstVisiblePosition = 0
    private var lastVisiblePosition = 0

    interface IdsListener {
        fun onResult(ids: Set<Int>?)
    }

    private var listener: IdsListener? = null

    internal var idSubject: ReplaySubject<List<Int>>? = null
    internal var disposable: Disposable? = null

    private var lastReportTime = 0L

    init {
        this.recyclerView = recyclerView
        layoutManager = recyclerView.layoutManager as LinearLayoutManager
    }

    /**
     * Inclusive range of positions; -1 in either bound marks it empty, as after clear.
     */
    private class IdRange {
        fun contains(id: Int): Boolean {
            return start <= id && id <= end
        }

        /**
         * Fills result with every position of this range that target lacks, clearing result first
         * so an empty range yields an empty set. With this range at 2..6 and target at 0..3, the
         * result is {4, 5, 6}. An empty target contains only -1, so it lacks every position of
         * this range.
         */
        fun collectMissing(target: IdRange, result: MutableSet<Int>) {
            result.clear()
            if (!isValid) {
                return
            }
            for (id in start..end) {
                if (!target.contains(id)) {
                    result.add(id)
                }
            }
        }

        val isValid: Boolean
            get() = start != -1 && end != -1

        fun clear() {
            start = -1
            end = -1
        }

        operator fun set(s: Int, e: Int) {
            start = s
            end = e
        }

        fun copyFrom(range: IdRange) {
            start = range.start
            end = range.end
        }

        var start = -1
        var end = -1
    }


    private val reportedRange = IdRange() //上报过的id范围
    private val visibleRange = IdRange() //当前可见id范围
    private val changedIds = mutableSetOf<Int>() //未上报的可见id

    /**
     * Ids waiting for the next report, in arrival order and with duplicates kept.
     */
    private val pendingIds = mutableListOf<Int>()
    private val handler = Handler(Looper.getMainLooper())

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Fires while dragging and for scrolls in the idle state, but not during a fling; a
            // fling is evaluated once, when onScrollStateChanged reports idle.
            if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                // 非惯性滑动时统计
                onScrollSettled()
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 滑动终点
                onScrollSettled()
            }
        }
    }

    /** 滑屏结束 */
    private fun onScrollSettled() {
        notifyVisibleIds()
    }

    private fun notifyVisibleIds() {
        val ids = computeVisibleIds()
        if (ids.isNotEmpty()) {
            ids.forEach { it }
            listener?.onResult(ids)
        }
    }

    /**
     * Joins with commas and adds no trailing separator, so [3, 4, 7] becomes "3,4,7".
     */
    private fun joinIds(list: MutableList<Int>): String {
        val sb = StringBuffer()
        var first = true
        list.forEach {
            if (first) {
                first = false
            } else {
                sb.append(",")
            }
            sb.append(it)
        }
        return sb.toString()
    }


    /**
     * The returned set is the shared changedIds instance, refilled on each call. When no item is
     * completely visible both positions are -1, so the range is empty and nothing is returned.
     * reportedRange then becomes empty as well, so the next call returns every visible position
     * again.
     */
    private fun computeVisibleIds(): MutableSet<Int> {
        firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()

        // Keeps start no greater than end, whichever order the two positions come in.
        val start = min(firstVisiblePosition, lastVisiblePosition)
        val end = max(firstVisiblePosition, lastVisiblePosition)

        visibleRange[start] = end

        visibleRange.collectMissing(reportedRange, changedIds)

        // Stores the whole visible range, not only its new part, so items that stay on screen are
        // not returned again.
        reportedRange.copyFrom(visibleRange)

        return changedIds
    }

    private fun flushPending() {
        if (pendingIds.isEmpty()) {
            return
        }

        reportIds(joinIds(pendingIds))
        pendingIds.clear()
    }

    private fun reportIds(idsStr: String?) {
        if (idsStr.isNullOrEmpty()) {
            return
        }

        val map = HashMap<String, String>()

        map["Ids"] = idsStr
        Axis.service<PhpStatisticsService>()?.onEvent("MaterialShowReport", map)
        // addIds uses this time to work out how long to wait before the next report.
        lastReportTime = System.currentTimeMillis()
    }

    fun addIdsIfAny(ids: List<Int>?) {
        ids?.run {
            if (isNotEmpty()) {
                addIds(this)
            }
        }
    }

    @Synchronized
    fun addIds(ids: List<Int>) {
        if (ids.isEmpty()) {
            return
        }
        pendingIds.addAll(ids)
        // Posted Runnables carry the message code 0, so this also cancels the flush posted by an
        // earlier call and restarts the wait.
        handler.removeMessages(0)

        // A full buffer is sent at once, without waiting for the interval.
        if (pendingIds.size >= AppConfig2.getMaxIdsPerReport()) {
            flushPending()
        } else {
            val idsStr = joinIds(pendingIds)
            // Saving before the timer fires lets attach resend these ids if the flush never runs.
            PrefUtils.putString(KEY_CACHE_MATERIAL_ID, idsStr)

            // have reported, must wait interval
            val timeLeft = if (System.currentTimeMillis() - lastReportTime >= AppConfig2.getReportIntervalSeconds() * 1000L) {
                0L
            } else {
                AppConfig2.getReportIntervalSeconds() * 1000L - (System.currentTimeMillis() - lastReportTime)
            }
            // reset handler time
            this.handler.postDelayed({
                flushPending()
                // Removes the saved copy once the timed flush has sent it.
                PrefUtils.putString(KEY_CACHE_MATERIAL_ID, "")
            }, timeLeft)
        }
    }

    fun resetRanges() {
        // After this, the next scroll returns every completely visible position again.
        reportedRange.clear()
        visibleRange.clear()
    }

    fun attach(listener: IdsListener) {
        // Sends ids that an earlier addIds saved but never sent with its timed flush.
        val cacheIds = PrefUtils.getString(KEY_CACHE_MATERIAL_ID, "")
        reportIds(cacheIds)
        this.listener = listener
        recyclerView?.addOnScrollListener(scrollListener)
    }

    fun detach() {
        listener = null
        recyclerView?.removeOnScrollListener(scrollListener)
        disposable?.dispose()
    }

    companion object {
        private const val KEY_CACHE_MATERIAL_ID = "KEY_CACHE_MATERIAL_ID"
    }
}
