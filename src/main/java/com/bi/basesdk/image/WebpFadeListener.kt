/*
 * Glide listener that loadWebp attaches to cross-fade from the placeholder to the loaded image. A
 * failure is only logged, and returning false leaves error display to Glide. Because it skips
 * WebpDrawable and GifDrawable results, an animated WebP is shown without the fade, and only other
 * drawables fade, and only for an ImageViewTarget with a non-zero placeholder and data not from
 * the memory cache.
 */
package com.bi.basesdk.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bi.basesdk.image.drawable.FadeLayerDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import app.log2.LogFacade
import tv.athena.util.RuntimeInfo

/**
 * placeholderRes 0 turns the fade off for every result.
 */
class WebpFadeListener(private val placeholderRes: Int) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        LogFacade.debugDefault("ImageService-Glide", "onLoadFailed->model=${model}, cause=${e?.causes}, message=${e?.message}")
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        LogFacade.info("ImageService-Glide", "onResourceReady->model=$model, dataResource=${dataSource?.name}")
        if (target !is ImageViewTarget<*>) {
            // 不做渐隐
            return false
        }
        if (placeholderRes == 0) {
            // 不做渐隐
            return false
        }
        if (dataSource == DataSource.MEMORY_CACHE) {
            // 不做渐隐
            return false
        }
        // A WebpDrawable result is left for Glide to show directly.
        if (resource is WebpDrawable) {
            // 不做渐隐
            return false
        }
        if (resource is GifDrawable) {
            // 不做渐隐
            return false
        }
        // The placeholder from the application context is layer 0 and the loaded resource is layer
        // 1; setDuration receives 200.
        val layerDrawable = FadeLayerDrawable(arrayOf(ContextCompat.getDrawable(RuntimeInfo.appContext, placeholderRes), resource), false)
        layerDrawable.setDuration(200)
        (target.view as ImageView).setImageDrawable(layerDrawable)
        layerDrawable.startTransition(1)
        // true stops Glide from setting the resource on the target after this listener has set the
        // layered drawable.
        return true
    }
}
