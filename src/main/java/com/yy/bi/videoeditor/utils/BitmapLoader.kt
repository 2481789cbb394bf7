/*
 * Decodes images from file, content and app-resource URIs into bitmaps, optionally downsampled
 * toward a target size. decodeFile turns a File into a file URI and goes through decodeUri, which
 * makes two passes through decodeUriStream. The first pass only fills the options' outWidth and
 * outHeight, and the second decodes with the sample size that calculateInSampleSize derives from
 * them. Every failure path prints a stack trace and yields null instead of throwing.
 */
package com.yy.bi.videoeditor.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.UnsupportedSchemeException
import android.net.Uri
import java.io.File

/**
 * Raises the divisor one step at a time until width/inSampleSize and height/inSampleSize are both
 * at most 1.4 times the requested size. Example: 4000x3000 toward 1000x1000 gives a width of 4000
 * at 1, 2000 at 2 and 1333 at 3, and at 3 the height of 1000 also fits, so the result is 3. An
 * image already within 1.4x, or one with no positive size, yields 1.
 */
fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    var inSampleSize = 1
    for (j in 0 until Int.MAX_VALUE) {
        if (options.outWidth / inSampleSize > reqWidth && options.outWidth / inSampleSize > reqWidth * 1.4) {
            inSampleSize++
            continue
        }
        if (options.outHeight / inSampleSize > reqHeight && options.outHeight / inSampleSize > reqHeight * 1.4) {
            inSampleSize++
            continue
        }
        break
    }
    return inSampleSize
}

fun decodeFile(context: Context, file: File, reqWidth: Int = 0, reqHeight: Int = 0): Bitmap? =
    decodeUri(context, Uri.fromFile(file), reqWidth, reqHeight)

fun decodeUri(context: Context, uri: Uri, reqWidth: Int = 0, reqHeight: Int = 0): Bitmap? {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    decodeUriStream(context, uri, options)

    // Both sizes must be non-zero; with the default 0s the image is decoded at full size.
    if (reqWidth != 0 && reqHeight != 0) {
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
    }

    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false
    // Turns off density scaling, so a resource decodes at its stored pixel size.
    options.inScaled = false
    // runCatching catches any Throwable, so errors that the Exception handlers in decodeUriStream
    // let through also end as null.
    return runCatching {
        decodeUriStream(context, uri, options)
    }.getOrElse {
        it.printStackTrace()
        null
    }
}

fun decodeUriStream(context: Context, uri: Uri, options: BitmapFactory.Options): Bitmap? =
    when (uri.scheme) {
        ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_CONTENT ->
            try {
                context.contentResolver.openInputStream(uri)
                    .use { BitmapFactory.decodeStream(it, null, options) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        ContentResolver.SCHEME_ANDROID_RESOURCE ->
            try {
                val imgResId = uri.toString()
                    .removePrefix("android.resource://${context.packageName}/")
                    .toInt()
                // This branch passes options through, so it applies both bounds-only decoding and
                // inSampleSize.
                BitmapFactory.decodeResource(context.resources, imgResId, options)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        else -> {
            UnsupportedSchemeException("读取图片信息失败，不支持的uri类型:  $uri")
                .printStackTrace()
            null
        }
    }

fun recycleBitmap(bitmap: Bitmap?) {
    bitmap?.takeIf { !it.isRecycled }?.recycle()
}
