package com.dralavo.templatemaker.utils

/** What [RvExposureScrollListener] asks of its list: the visible range and whether it holds data. */
interface ExposureCallback {
    fun firstVisiblePosition(): Int

    fun lastVisiblePosition(): Int

    fun isDataEmpty(): Boolean
}
