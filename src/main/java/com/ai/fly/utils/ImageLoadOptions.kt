package com.ai.fly.utils

import androidx.annotation.DrawableRes
import com.ai.fly.R

/**
 * Options of an image load (ImageLoader): the placeholder shown until the image comes, and how the
 * image is cropped and cached.
 */
object ImageLoadOptions {

    class Options(
        @DrawableRes val placeholderRes: Int,
        val centerCrop: Boolean,
        val useDataCache: Boolean
    )

    /** Covers of lists: the grey placeholder, center-cropped, the source kept in the disk cache. */
    fun defaultOptions(): Options = Options(R.drawable.material_load_bg, true, true)

    fun default(): Options = defaultOptions()
}
