package com.dralavo.imageloader

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.ai.fly.utils.ImageLoadOptions
import com.bi.baseapi.service.image.IImageService
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import tv.athena.core.axis.Axis

/**
 * Loads urls into image views through the app's [IImageService] (Glide). A null view or a missing
 * service loads nothing; a null url shows the placeholder.
 */
class ImageLoader private constructor() {

    fun display(imageView: ImageView?, url: String?) {
        load(imageView, url)
    }

    fun into(imageView: ImageView?, url: String?) {
        load(imageView, url)
    }

    fun into(imageView: ImageView?, url: String?, @DrawableRes placeholderRes: Int) {
        load(imageView, url, placeholderRes)
    }

    fun load(imageView: ImageView?, url: String?) {
        load(imageView, url, 0)
    }

    fun load(imageView: ImageView?, url: String?, @DrawableRes placeholderRes: Int) {
        imageView ?: return
        service()?.loadUrl(url, imageView, placeholderRes, NO_OSS)
    }

    fun load(imageView: ImageView?, url: String?, options: ImageLoadOptions.Options?) {
        imageView ?: return
        val o = options ?: ImageLoadOptions.defaultOptions()
        service()?.loadUrl(url, imageView, o.placeholderRes, o.centerCrop, o.useDataCache, NO_OSS)
    }

    fun loadWithOptions(imageView: ImageView?, url: String?, options: ImageLoadOptions.Options?) {
        load(imageView, url, options)
    }

    /** Corners rounded by [radius] pixels. */
    fun loadRounded(imageView: ImageView?, url: String?, radius: Int) {
        loadImage(imageView, url, 0, RoundedCorners(radius))
    }

    fun loadImage(imageView: ImageView?, url: String?, @DrawableRes placeholderRes: Int, transformation: BitmapTransformation?) {
        imageView ?: return
        service()?.loadUrl(url, imageView, placeholderRes, false, true, transformation, NO_OSS)
    }

    private fun service(): IImageService? = Axis.getService(IImageService::class.java)

    companion object {
        /** The url is loaded as it is (no OSS resizing). */
        private const val NO_OSS = -1

        private val instance = ImageLoader()

        /** The image goes through the view's own context, so any context or fragment will do. */
        @JvmStatic
        fun with(context: Context?): ImageLoader = instance

        @JvmStatic
        fun with(fragment: Fragment?): ImageLoader = instance
    }
}
