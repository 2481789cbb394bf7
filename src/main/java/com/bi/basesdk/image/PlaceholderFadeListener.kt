/*
 * Glide listener that the URL form of GlideImageService.load attaches to cross-fade from the
 * placeholder to the loaded image. A failure is only logged, and returning false leaves error
 * display to Glide. On success it fades only when the target is an ImageViewTarget, a placeholder
 * id is set, the data did not come from the memory cache, and the drawable is neither a
 * WebpDrawable nor a GifDrawable; in every other case Glide shows the image directly.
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
 * 带渐隐效果的image加载
 */
class PlaceholderFadeListener(
    private val placeholderRes: Int
) : RequestListener<Drawable> {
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
        // A memory-cache hit skips the fade and appears at once.
        if (dataSource == DataSource.MEMORY_CACHE) {
            // 不做渐隐
            return false
        }
        if (resource is WebpDrawable) {
            // 不做渐隐
            return false
        }
        if (resource is GifDrawable) {
            // 不做渐隐
            return false
        }
        // Layer 0 is the placeholder loaded again from the application context and layer 1 is the
        // loaded resource; setDuration receives 200.
        val layerDrawable = FadeLayerDrawable(arrayOf(ContextCompat.getDrawable(RuntimeInfo.appContext, placeholderRes), resource), false)
        layerDrawable.setDuration(200)
        (target.view as ImageView).setImageDrawable(layerDrawable)
        layerDrawable.startTransition(1)
        // true means this listener has set the view's drawable, so Glide does not set the resource
        // on the target.
        return true
    }
}
