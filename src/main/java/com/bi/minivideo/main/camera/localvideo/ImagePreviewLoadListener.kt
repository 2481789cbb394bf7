/*
 * Attached to a Glide request as its RequestListener. Both callbacks return false, so Glide goes
 * on with its own handling of the target.
 */
package com.bi.minivideo.main.camera.localvideo

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.yy.mobile.util.log.MLog

/** Logs a picture the preview cannot load; the placeholder stays. */
class ImagePreviewLoadListener : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        MLog.error("ImagePreviewActivity", "cannot load $model", e)
        // Returning false leaves Glide to put its error drawable or placeholder on the target
        // itself.
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
                                 isFirstResource: Boolean): Boolean = false
}
