package com.bi.basesdk.image

import android.widget.ImageView
import com.bi.baseapi.service.image.IImageService
import tv.athena.core.axis.Axis

/**
 * Short form of the image service for list thumbnails.
 */
object ImageLoader {

    /** Loads a local path or URL center-cropped, without a placeholder and without OSS rewriting. */
    fun loadImage(path: String, imageView: ImageView) {
        Axis.getService(IImageService::class.java)?.loadUrl(path, imageView, 0, true, true, -1)
    }
}
