package com.dralavo.davinci.util

import android.graphics.Bitmap

object BitmapRecycleUtil {

    /** Frees bitmap's pixels unless it is null or freed already. */
    @JvmStatic
    fun recycle(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
