package com.ai.fly.utils

/**
 * What a video file holds: [size] in bytes, [duration] in ms, frame [width] and [height] in px.
 */
class VideoMediaInfo(
    @JvmField val size: Long,
    @JvmField val duration: Long,
    @JvmField val width: Int,
    @JvmField val height: Int
)
