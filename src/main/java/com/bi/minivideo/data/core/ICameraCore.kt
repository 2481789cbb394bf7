package com.bi.minivideo.data.core

import com.ycloud.api.process.MediaInfo

/** The recorder's core, found through Axis. */
interface ICameraCore {
    /** What the video SDK finds in the file (size, length in s), or null when it cannot read it. */
    fun getYCloudMediaInfo(path: String): MediaInfo?
}
