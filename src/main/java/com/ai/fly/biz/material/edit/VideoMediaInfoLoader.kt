/*
 * Loads media info for the path given at construction, ignores the invoke argument, and throws
 * when no info is returned.
 */
package com.ai.fly.biz.material.edit

import com.ai.fly.utils.VideoMediaHelper
import com.ai.fly.utils.VideoMediaInfo

private class VideoMediaInfoLoader(private val videoPath: String) : (String) -> VideoMediaInfo {
    override fun invoke(it: String): VideoMediaInfo {
        return VideoMediaHelper.getVideoInfo(videoPath) ?: throw Exception("videoMediaInfo is null")
    }
}
