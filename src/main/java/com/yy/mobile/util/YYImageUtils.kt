package com.yy.mobile.util

import androidx.exifinterface.media.ExifInterface
import java.io.IOException

object YYImageUtils {

    /** Clockwise rotation in degrees (0, 90, 180, 270) from the image's EXIF orientation. */
    @JvmStatic
    fun getRotate(path: String): Int {
        return try {
            ExifInterface(path).rotationDegrees
        } catch (e: IOException) {
            0
        }
    }
}
