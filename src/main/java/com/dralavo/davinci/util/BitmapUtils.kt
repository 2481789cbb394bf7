package com.dralavo.davinci.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import java.io.File

/** Decoding of the editor's pictures (with their alpha) and the masks' pixel work. */
object BitmapUtils {

    /** The picture at path, full size, or null when it cannot be read. */
    @JvmStatic
    fun decodeFile(context: Context, path: String?): Bitmap? {
        path ?: return null
        return decodeSampledBitmap(context, Uri.fromFile(File(path)), Int.MAX_VALUE, Int.MAX_VALUE)
    }

    /** The picture at uri at about the screen's size. */
    @JvmStatic
    fun decodeToScreen(context: Context, uri: Uri): Bitmap? {
        val metrics = context.resources.displayMetrics
        return decodeSampledBitmap(context, uri, metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * The picture at uri (a file or content URI), shrunk by the largest power of two that keeps it at
     * least reqWidth by reqHeight; null when it cannot be read.
     */
    @JvmStatic
    fun decodeSampledBitmap(context: Context, uri: Uri, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        if (!decode(context, uri, options) || options.outWidth <= 0 || options.outHeight <= 0) {
            return null
        }
        var sample = 1
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        options.inMutable = true
        var bitmap: Bitmap? = null
        decode(context, uri, options) { bitmap = it }
        return bitmap
    }

    private fun decode(context: Context, uri: Uri, options: BitmapFactory.Options, result: (Bitmap?) -> Unit = {}): Boolean =
        try {
            context.contentResolver.openInputStream(uri)?.use { result(BitmapFactory.decodeStream(it, null, options)) } != null
        } catch (e: Exception) {
            DavinciLog.e("BitmapUtils", "cannot decode $uri: ${e.message}")
            false
        }

    /**
     * Makes the mask's edge hard: a pixel whose alpha is below threshold gets alpha 0, any other
     * gets alpha value. The mask must be mutable.
     */
    @JvmStatic
    fun thresholdMask(mask: Bitmap, threshold: Int, value: Int) {
        val pixels = IntArray(mask.width * mask.height)
        mask.getPixels(pixels, 0, mask.width, 0, 0, mask.width, mask.height)
        for (i in pixels.indices) {
            pixels[i] = if (Color.alpha(pixels[i]) < threshold) Color.TRANSPARENT else Color.argb(value, 255, 255, 255)
        }
        mask.setPixels(pixels, 0, mask.width, 0, 0, mask.width, mask.height)
    }
}
