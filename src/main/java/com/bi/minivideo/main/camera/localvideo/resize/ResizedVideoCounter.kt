/*
 * Ignores the finished video's path and returns the shared count after adding one, so calls yield
 * 1, 2, 3.
 */
package com.bi.minivideo.main.camera.localvideo.resize

import java.util.concurrent.atomic.AtomicInteger

/**
 * 每完成一个视频，完成数量加一
 */
internal class ResizedVideoCounter (
    private val atomicInteger: AtomicInteger
) : Function1<String, Int> {
    override fun invoke(it: String): Int {
        return atomicInteger.incrementAndGet()
    }
}
