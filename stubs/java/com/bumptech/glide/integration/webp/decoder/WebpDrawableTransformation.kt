// Stand-in for WebpDrawableTransformation of the Glide WebP integration (com.zlc.glide:webpdecoder),
// which no registry serves. It applies the wrapped bitmap transformation to the drawable's frame.
package com.bumptech.glide.integration.webp.decoder

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import java.security.MessageDigest

class WebpDrawableTransformation(private val wrapped: Transformation<Bitmap>) : Transformation<WebpDrawable> {

    override fun transform(
        context: Context,
        resource: Resource<WebpDrawable>,
        outWidth: Int,
        outHeight: Int
    ): Resource<WebpDrawable> {
        val drawable = resource.get()
        val bitmapPool = Glide.get(context).bitmapPool
        val frameResource: Resource<Bitmap> = BitmapResource(drawable.firstFrame, bitmapPool)
        val transformed = wrapped.transform(context, frameResource, outWidth, outHeight)
        if (transformed != frameResource) {
            frameResource.recycle()
        }
        // The real drawable also gets the wrapped transformation to apply to every animation
        // frame; this stub's drawable just swaps in this one bitmap.
        drawable.setFrameTransformation(transformed.get())
        return resource
    }

    override fun equals(other: Any?): Boolean =
        other is WebpDrawableTransformation && wrapped == other.wrapped

    override fun hashCode(): Int = wrapped.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        wrapped.updateDiskCacheKey(messageDigest)
    }
}
