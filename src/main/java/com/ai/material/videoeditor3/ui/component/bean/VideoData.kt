/*
 * Holds one user-chosen media item, with its path, type, optional crop rectangle, source and
 * output sizes and trim window, in a form that can be passed through Java serialization.
 * SerializableRect is used in place of Rect so that the object can be serialized, and it is turned
 * back into a Rect when needed.
 */
package com.ai.material.videoeditor3.ui.component.bean

import android.graphics.Rect
import com.yy.bi.videoeditor.mediapicker.VideoCropResult
import java.io.Serializable

data class VideoData(
        var filepath: String,
        var isVideo: Boolean,
        var clipRect: SerializableRect? = null,
        val srcWidth: Int = 0,
        val srcHeight: Int = 0,
        val outputWidth: Int = 0, val outputHeight: Int = 0,
        var startTimeMs: Long = 0,
        var endTimeMs: Long = 0
) : Serializable {
    class SerializableRect(var left: Int, var top: Int, var right: Int, var bottom: Int) : Serializable {
        fun toRect() = Rect(left, top, right, bottom)
        /**
         * Copies the bounds into an existing Rect rather than allocating a new one.
         */
        fun toRect(rect: Rect) = rect.set(left, top, right, bottom)

        companion object
    }

    companion object {
        /**
         * Turns a start and duration into an end time, e.g. startMs 2000 with durationMs 5000
         * gives endTimeMs 7000; the result is always marked as a video.
         */
        fun fromCropResult(res: VideoCropResult): VideoData {
            return VideoData(res.srcPath, true, SerializableRect(res.clipLeft, res.clipTop, res.clipRight, res.clipBottom),
                    res.srcWidth, res.srcWeight, res.outputWidth, res.outputWeight, res.startMs, res.durationMs + res.startMs)
        }
    }
}
