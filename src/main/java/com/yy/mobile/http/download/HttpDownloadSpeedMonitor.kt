/*
 * Keeps the byte counts and durations of recent downloads in two FixedSizeLists and turns their
 * combined throughput into a suggested number of parallel downloads. addDownloadInfo records a
 * sample under mLock, recomputes the speed and, once enough samples exist and the suggestion
 * changes, pushes getMaxDownloadCount() to DownloadMgr. clearSpeedData drops the samples and
 * reverts to the default count.
 */
package com.yy.mobile.http.download

import com.yy.mobile.util.log.MLog
import app.log2.LogFacade

/**
 * 描述： 弱网监控
 */

object HttpDownloadSpeedMonitor {
    private const val TAG = "Download-Speed"
    private const val KEEP_COUNT = 10
    private const val MAX_DOWNLOAD_SPEED = 1024
    private const val MIN_DOWNLOAD_SPEED = 64
    private const val MAX_DOWNLOAD_COUNT = 6
    private const val MIN_DOWNLOAD_COUNT = 1
    private var sDefaultTaskCount = 3//初始值3

    private val downloadTimeList = FixedSizeList<Long>(KEEP_COUNT)
    private val downloadBytesSizeList = FixedSizeList<Long>(KEEP_COUNT)
    private val mLock = Object()
    /**
     * 默认根据当前网速计算，最大下载数量
     */
    private var mCurMaxDownloadTaskCount = -1

    private fun calcDownloadSpeedKbs(): Float {
        var totalBytes = 0L
        var iterator = downloadBytesSizeList.iterator()
        while (iterator.hasNext()) {
            totalBytes += iterator.next()
        }

        var totalTime = 0L
        iterator = downloadTimeList.iterator()
        while (iterator.hasNext()) {
            totalTime += iterator.next()
        }

        if (totalTime == 0L) {
            return 0f
        }

        // Bytes shifted right by 10 give KB and times are divided by 1e9, so durations are read as
        // nanoseconds: 2,097,152 bytes over 2e9 ns gives 2048 KB / 2 s = 1024 KB/s.
        val kbs = ((totalBytes shr 10) / (totalTime / 1E9f))
        LogFacade.info(TAG, "CalcDownloadSppeed = $kbs mbitrateEstimate")
        return kbs
    }


    private fun calcMaxDownloadCount(mbitrateEstimate: Float): Int {
        return when {
            // Above 1024 KB/s allows 6 tasks and below 64 allows 1; anything between, including
            // exactly 1024, uses the default.
            mbitrateEstimate > MAX_DOWNLOAD_SPEED -> MAX_DOWNLOAD_COUNT
            mbitrateEstimate < MIN_DOWNLOAD_SPEED -> MIN_DOWNLOAD_COUNT
            else -> sDefaultTaskCount
        }
    }

    private fun calcSpeed(bytes: Long, time: Long): Float {
        return ((bytes shr 10) / (time / 1E9f))
    }

    fun addDownloadInfo(downloadBytes: Long, downloadTime: Long) {
        var downloadSpeedKbs: Float
        synchronized(mLock) {
            downloadBytesSizeList.add(downloadBytes)
            downloadTimeList.add(downloadTime)
            downloadSpeedKbs = calcDownloadSpeedKbs()
        }
        val newMaxCount = calcMaxDownloadCount(downloadSpeedKbs)
        MLog.debug(TAG, "Download Finish! Cur Http Download Speed %s KB", calcSpeed(downloadBytes, downloadTime))
        MLog.info(TAG, "Download Finish! Total Download Speed %s KB", downloadSpeedKbs)

        // The limit is only changed once at least six samples are held and the suggestion differs
        // from the current one.
        if (downloadBytesSizeList.size >= MAX_DOWNLOAD_COUNT && newMaxCount != mCurMaxDownloadTaskCount) {
            MLog.info(TAG, "Max Download Count Changed! Speed %s KB Count: %s ", downloadSpeedKbs, calcMaxDownloadCount(downloadSpeedKbs))
            mCurMaxDownloadTaskCount = newMaxCount
            DownloadMgr.setMaxDownloadingCount(getMaxDownloadCount())
        }
    }

    fun clearSpeedData() {
        synchronized(mLock) {
            downloadTimeList.clear()
            downloadBytesSizeList.clear()
        }
        // -1 marks that there is no suggestion yet, so getMaxDownloadCount falls back to the
        // default.
        mCurMaxDownloadTaskCount = -1
        MLog.info(TAG, "Clean Download Info")
    }


    fun getMaxDownloadCount(): Int {
        return if (mCurMaxDownloadTaskCount < 1) {
            sDefaultTaskCount
        } else {
            mCurMaxDownloadTaskCount
        }
    }

    fun setMaxDefaultDownloadCount(finalMax: Int) {
        // Values outside 1 to 10 are ignored.
        if (!(finalMax < MIN_DOWNLOAD_COUNT || finalMax > 10)) {
            sDefaultTaskCount = finalMax
        }
    }
}
