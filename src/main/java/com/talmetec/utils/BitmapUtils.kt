package com.talmetec.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Resizes pictures for the local picker: the short side is brought down to a size (never up),
 * keeping the aspect, and the result written to a file.
 */
object BitmapUtils {

    private const val JPEG_QUALITY = 90

    /** Writes src to dst as JPEG with its short side at most size. */
    @JvmStatic
    fun resize(src: String, dst: String, size: Int) {
        write(scaled(src, size), dst, Bitmap.CompressFormat.JPEG)
    }

    /** As resize, written as PNG (keeps transparency). */
    @JvmStatic
    fun resizePng(src: String, dst: String, size: Int) {
        write(scaled(src, size), dst, Bitmap.CompressFormat.PNG)
    }

    /** The format of the picture in the file: PNG, WEBP or else JPEG. */
    @JvmStatic
    fun getCompressFormat(path: String): Bitmap.CompressFormat {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return when (options.outMimeType) {
            "image/png" -> Bitmap.CompressFormat.PNG
            "image/webp" -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
    }

    private fun scaled(src: String, size: Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(src, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw IOException("not a picture: $src")
        }
        var sample = 1
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= size) {
            sample *= 2
        }
        val bitmap = BitmapFactory.decodeFile(src, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("cannot decode $src")
        val shortSide = Math.min(bitmap.width, bitmap.height)
        if (shortSide <= size) {
            return bitmap
        }
        val scale = size.toFloat() / shortSide
        val result = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.width * scale), Math.round(bitmap.height * scale), true)
        if (result != bitmap) {
            bitmap.recycle()
        }
        return result
    }

    private fun write(bitmap: Bitmap, dst: String, format: Bitmap.CompressFormat) {
        File(dst).parentFile?.mkdirs()
        try {
            FileOutputStream(dst).use { bitmap.compress(format, JPEG_QUALITY, it) }
        } finally {
            bitmap.recycle()
        }
    }
}
