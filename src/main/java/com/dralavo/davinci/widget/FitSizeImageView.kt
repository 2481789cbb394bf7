/*
 * Shows images scaled down to about screen size, so large pictures are never decoded at full size.
 * setImageResource and setImageURI use the display's pixel size as the target and call
 * decodeResource or decodeUri. Each of those decodes twice: a bounds-only pass fills outWidth and
 * outHeight, calculateInSampleSize turns those into a shrink factor, and a second pass decodes the
 * pixels in RGB_565. URIs are opened through decodeUriStream, which reads only the file and
 * content schemes and logs and returns null for the others.
 */
package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.dralavo.davinci.util.DavinciLog
import java.io.InputStream

/**
 * 自动适应大小通用的ImageView
 */
open class FitSizeImageView : AppCompatImageView {

    private val TAG = "FitSizeImageView"

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The factor grows by 1 at each step, not by powers of two, while either side divided by it
     * (integer division) is still more than 1.4 times the requested size. Example: a 3000x4000
     * image and a 1080x1920 target give limits of 1512 and 2688; 3000/1 is over 1512, so the
     * factor becomes 2, then 1500 and 2000 are within the limits, so 2 is returned. A failed
     * bounds pass leaves negative sizes, which give 1.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        var inSampleSize = 1
        for (i in 0 until Int.MAX_VALUE) {
            if (options.outWidth / inSampleSize > reqWidth && options.outWidth / inSampleSize > 1.4 * reqWidth) {
                inSampleSize++
            } else if (options.outHeight / inSampleSize > reqHeight && options.outHeight / inSampleSize > 1.4 * reqHeight) {
                inSampleSize++
            } else {
                break
            }
        }

        return inSampleSize
    }

    /**
     * Each call opens a new stream, so the bounds pass and the pixel pass each read the data from
     * the start. With inJustDecodeBounds set, the decode returns null and only fills the options.
     */
    fun decodeUriStream(uri: Uri, options: BitmapFactory.Options?): Bitmap? {
        val scheme = uri.scheme
        if (scheme == null) {
            DavinciLog.e(TAG, "不支持的Uri: $uri")
            return null
        }
        when (scheme) {
            "file", "content" -> {
                try {
                    val stream: InputStream? = context.contentResolver.openInputStream(uri)
                    // use closes the stream even when decodeStream returns or throws, and it also
                    // accepts a null stream.
                    stream.use {
                        return BitmapFactory.decodeStream(it, null, options)
                    }
                } catch (e: Exception) {
                    DavinciLog.e(TAG, "Unable to open content: $uri" + " ," + e.message)
                }
            }
            "android.resource" -> {
                DavinciLog.e(TAG, "不支持的Uri: $uri")
            }
            else -> {
                DavinciLog.e(TAG, "不支持的Uri: $uri")
            }
        }
        return null
    }

    fun decodeResource(@DrawableRes resId: Int, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, resId, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false

        // RGB_565 stores 2 bytes per pixel and has no alpha channel, so transparent areas are not
        // kept.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        // Catching Throwable also covers errors such as OutOfMemoryError during the full decode,
        // which then yields null.
        return try {
            BitmapFactory.decodeResource(resources, resId, options)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    fun decodeUri(uri: Uri?, reqWidth: Int, reqHeight: Int): Bitmap? {
        if (null == uri) return null

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        decodeUriStream(uri, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false

        options.inPreferredConfig = Bitmap.Config.RGB_565
        return try {
            decodeUriStream(uri, options)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    /**
     * The display size is the target whatever this view's own size is. A null result from decoding
     * is passed straight to super.setImageBitmap.
     */
    override fun setImageResource(@DrawableRes resId: Int) {
        val metrics = resources.displayMetrics
        val bitmap = decodeResource(resId, metrics.widthPixels, metrics.heightPixels)
        super.setImageBitmap(bitmap)
    }

    override fun setImageURI(uri: Uri?) {
        val metrics = resources.displayMetrics
        val bitmap = decodeUri(uri, metrics.widthPixels, metrics.heightPixels)
        super.setImageBitmap(bitmap)
    }
}
