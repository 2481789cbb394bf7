/*
 * Glide listener that the resource-id form of GlideImageService.load attaches to cross-fade from
 * the placeholder to the loaded drawable. A failure is only logged, and returning false leaves
 * error display to Glide. The fade runs only for an ImageViewTarget with a non-zero placeholder,
 * data not from the memory cache, and a drawable that is neither a WebpDrawable nor a GifDrawable;
 * otherwise Glide shows the image unchanged.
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
 * 带渐隐效果的资源加载
 */
class ResourceFadeListener(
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
        // A memory-cache hit is shown at once without the fade.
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
        // Two layers, the placeholder from the application context first and the loaded resource
        // second, with 200 passed to setDuration.
        val layerDrawable = FadeLayerDrawable(arrayOf(ContextCompat.getDrawable(RuntimeInfo.appContext, placeholderRes), resource), false)
        layerDrawable.setDuration(200)
        (target.view as ImageView).setImageDrawable(layerDrawable)
        layerDrawable.startTransition(1)
        // true stops Glide from setting the resource on the target after this listener has set the
        // layered drawable.
        return true
    }

}
