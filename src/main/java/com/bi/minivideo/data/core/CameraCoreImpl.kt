/*
 * Reads a file's media info for ICameraCore through the video SDK's MediaProbe.
 */
package com.bi.minivideo.data.core

import com.ycloud.api.process.MediaInfo
import com.ycloud.api.process.MediaProbe

class CameraCoreImpl : ICameraCore {
    override fun getYCloudMediaInfo(path: String): MediaInfo? = MediaProbe.getMediaInfo(path, false)
}
