package com.yy.bi.videoeditor.interfaces

import android.graphics.Bitmap
import com.venus.Venus2

interface FaceDetectService {
    fun hasFace(bitmap: Bitmap): Boolean

    /**
     * The face landmarks found in bitmap, or null when none were found.
     */
    fun getLandmarksV2(bitmap: Bitmap): Venus2.VN2_FaceFrameDataArr?
}
