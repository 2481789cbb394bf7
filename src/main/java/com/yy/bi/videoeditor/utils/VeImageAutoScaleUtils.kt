package com.yy.bi.videoeditor.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import tv.athena.util.RuntimeInfo
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * Scales a picked image to the size a template slot asks for.
 */
object VeImageAutoScaleUtils {

    enum class FILL_MODE {
        /** The whole image, centred, with empty bands where the aspects differ. */
        ASPECT_FIT,

        /** The slot covered, the image centred and its overflow cut off. */
        ASPECT_FILL,

        /** The image stretched to the slot. */
        SCALE_TO_FILL
    }

    /**
     * The slot's autoScaleType ("aspectFit", "aspectFill", "scaleToFill", any case); anything else
     * is ASPECT_FILL.
     */
    @JvmStatic
    fun getFillMode(type: String?): FILL_MODE = when (type?.lowercase(Locale.US)) {
        "aspectfit" -> FILL_MODE.ASPECT_FIT
        "scaletofill" -> FILL_MODE.SCALE_TO_FILL
        else -> FILL_MODE.ASPECT_FILL
    }

    /**
     * Writes the image at uri to file at width x height (PNG for a ".png" name, JPEG otherwise). A
     * width or height of 0 or less keeps the image's own size. False when the image cannot be read
     * or the file written.
     */
    @JvmStatic
    fun scaleToFile(uri: Uri, file: File, width: Number, height: Number, mode: FILL_MODE): Boolean {
        val w = width.toInt()
        val h = height.toInt()
        val source = decodeUri(RuntimeInfo.appContext, uri, w.coerceAtLeast(0), h.coerceAtLeast(0)) ?: return false
        val output = if (w > 0 && h > 0) scale(source, w, h, mode) else source
        return try {
            file.parentFile?.mkdirs()
            FileOutputStream(file).use {
                if (file.name.lowercase(Locale.US).endsWith(".png")) {
                    output.compress(Bitmap.CompressFormat.PNG, 100, it)
                } else {
                    output.compress(Bitmap.CompressFormat.JPEG, 100, it)
                }
            }
        } catch (e: Exception) {
            false
        } finally {
            if (output != source) recycleBitmap(output)
            recycleBitmap(source)
        }
    }

    private fun scale(source: Bitmap, width: Int, height: Int, mode: FILL_MODE): Bitmap {
        val target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val sw = source.width.toFloat()
        val sh = source.height.toFloat()
        val dst = when (mode) {
            FILL_MODE.SCALE_TO_FILL -> RectF(0f, 0f, width.toFloat(), height.toFloat())
            FILL_MODE.ASPECT_FIT, FILL_MODE.ASPECT_FILL -> {
                val scale = if (mode == FILL_MODE.ASPECT_FIT) {
                    minOf(width / sw, height / sh)
                } else {
                    maxOf(width / sw, height / sh)
                }
                val dw = sw * scale
                val dh = sh * scale
                val left = (width - dw) / 2f
                val top = (height - dh) / 2f
                RectF(left, top, left + dw, top + dh)
            }
        }
        Canvas(target).drawBitmap(source, Rect(0, 0, source.width, source.height), dst, Paint(Paint.FILTER_BITMAP_FLAG))
        return target
    }
}
