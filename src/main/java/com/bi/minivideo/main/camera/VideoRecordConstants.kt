package com.bi.minivideo.main.camera

/** How many frames the recorder snapshots from a video for its timeline and cover, and their size. */
object VideoRecordConstants {
    const val MIN_SNAPSHOT_COUNT = 10
    const val MAX_SNAPSHOT_COUNT = 60
    const val SNAPSHOT_COUNT_PER_SECOND = 1

    @JvmStatic
    fun snapshotWidth() = 108

    @JvmStatic
    fun snapshotHeight() = 192
}
