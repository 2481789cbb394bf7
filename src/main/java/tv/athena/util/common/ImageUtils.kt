package tv.athena.util.common

import android.graphics.BitmapFactory

object ImageUtils {

    /** [width, height] of the image file [path] read from its header; -1s when it is not an image. */
    @JvmStatic
    fun getImageSize(path: String): IntArray {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }
}
