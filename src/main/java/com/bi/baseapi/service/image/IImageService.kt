/*
 * Declares the app's image loading API as overloads that differ in which options a caller sets:
 * placeholder, centre crop, caching, transformation, decode format, listener, size override and
 * fade. Calls that start a request return a nullable Glide Target. ossOption comes last in most
 * overloads, but not all. The loadUrl, loadGif, loadWebp and load families take an ImageView to
 * show into. download and downloadBitmap give Drawable or Bitmap targets to a listener. preload
 * adds a diskCacheData flag. The universal family accepts any model as resource.
 */
package com.bi.baseapi.service.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.image.ImageCacheStrategy
import com.bi.basesdk.image.RequestManagerWrapper
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Image loading service, found through Axis. Each call takes an ossOption that says how an OSS URL
 * is rewritten before loading (see OssImageCompressureUtil; a value of 0 or less leaves it as is).
 * A returned target is null when nothing was requested.
 */
interface IImageService {

    /**
     * Gives a RequestManagerWrapper for context; unlike the other members, it takes no ossOption
     * and returns no Target.
     */
    fun with(context: Context): RequestManagerWrapper

    /**
     * Two loadUrl overloads share their leading types and differ only by RequestListener or
     * BitmapTransformation in the sixth place, so a bare null there is ambiguous in Kotlin and
     * needs a cast. The overloads (url, imageView, placeholderRes, addFadeListener, ossOption) and
     * (url, imageView, placeholderRes, ossOption, overrideSize) differ only in the order of Int
     * and Boolean, so swapping those two arguments calls the other overload.
     */
    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean,
                useDataCache: Boolean, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean,
                useDataCache: Boolean, transformation: BitmapTransformation?, ossOption: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, ossOption: Int,
                overrideSize: Boolean): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean,
                useDataCache: Boolean, ossOption: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, addFadeListener: Boolean,
                ossOption: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, ossOption: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, ossOption: Int): Target<Drawable>?

    fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, listener: RequestListener<Drawable>?,
                ossOption: Int): Target<Drawable>?

    fun loadGif(url: String?, imageView: ImageView, ossOption: Int): Target<Drawable>?

    fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, ossOption: Int): Target<Drawable>?

    fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, listener: RequestListener<Drawable>?,
                ossOption: Int): Target<Drawable>?

    fun loadGif(@DrawableRes imageRes: Int, imageView: ImageView, @DrawableRes placeholderRes: Int,
                listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>?

    fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, useDataCache: Boolean,
                ossOption: Int): Target<Drawable>?

    fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, useDataCache: Boolean,
                listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>?

    fun loadWebp(url: String?, imageView: ImageView, ossOption: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, imageView: ImageView, ossOption: Int): Target<Drawable>?

    fun loadWebp(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, ossOption: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int,
                 ossOption: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeHolderRes: Int,
                 format: DecodeFormat?, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int,
                 listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>?

    fun loadWebp(context: Context, url: String?, imageView: ImageView, @DrawableRes placeHolderRes: Int,
                 transformation: BitmapTransformation?, format: DecodeFormat?, listener: RequestListener<Drawable>?,
                 overrideSize: Boolean, addFadeListener: Boolean, ossOption: Int): Target<Drawable>?

    fun load(context: Context, @DrawableRes imageRes: Int, imageView: ImageView, @DrawableRes placeHolderRes: Int,
             animate: Boolean, centerCrop: Boolean, useDataCache: Boolean, transformation: BitmapTransformation?,
             format: DecodeFormat?, listener: RequestListener<Drawable>?, overrideSize: Boolean,
             addFadeListener: Boolean, ossOption: Int): Target<Drawable>?

    fun load(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int,
             animate: Boolean, centerCrop: Boolean, useDataCache: Boolean, transformation: BitmapTransformation?,
             format: DecodeFormat?, listener: RequestListener<Drawable>?, overrideSize: Boolean,
             addFadeListener: Boolean, ossOption: Int): Target<Drawable>?

    fun download(context: Context, url: String, width: Int, height: Int, animate: Boolean, centerCrop: Boolean,
                 skipMemory: Boolean, diskCacheNone: Boolean, transformation: BitmapTransformation?,
                 format: DecodeFormat?, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>?

    fun downloadBitmap(context: Context, url: String, width: Int, height: Int, animate: Boolean, centerCrop: Boolean,
                       skipMemory: Boolean, diskCacheNone: Boolean, transformation: BitmapTransformation?,
                       format: DecodeFormat?, listener: RequestListener<Bitmap>?, ossOption: Int): Target<Bitmap>?

    fun download(context: Context, url: String, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>?

    fun downloadBitmap(context: Context, url: String, listener: RequestListener<Bitmap>?, ossOption: Int): Target<Bitmap>?

    fun download(context: Context, url: String, width: Int, height: Int, listener: RequestListener<Drawable>?,
                 ossOption: Int): Target<Drawable>?

    fun downloadBitmap(context: Context, url: String, width: Int, height: Int, listener: RequestListener<Bitmap>?,
                       ossOption: Int): Target<Bitmap>?

    fun preload(context: Context, url: String, diskCacheData: Boolean, listener: RequestListener<Drawable>?,
                ossOption: Int): Target<Drawable>?

    fun preload(context: Context, url: String, width: Int, height: Int, diskCacheData: Boolean,
                listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>?

    fun preload(context: Context, url: String, width: Int, height: Int, animate: Boolean, centerCrop: Boolean,
                skipMemory: Boolean, diskCacheData: Boolean, transformation: BitmapTransformation?,
                format: DecodeFormat?, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>?

    fun cancelAllPreload(context: Context)

    /** resource: a URL String, an ImageResource, a drawable id or any other model Glide takes. */
    fun universalDownload(context: Context, resource: Any, listener: RequestListener<Drawable>?, priority: Priority?,
                          ossOption: Int): Target<Drawable>?

    fun universalDownload(context: Context, resource: Any, ossOption: Int): Target<Drawable>?

    fun universalPreload(context: Context, resource: Any, listener: RequestListener<Drawable>?, priority: Priority?,
                         ossOption: Int): Target<Drawable>?

    fun universalPreload(context: Context, resource: Any, ossOption: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int,
                         listener: RequestListener<Drawable>?, overrideSize: Boolean, addFadeListener: Boolean,
                         imageCacheStrategy: ImageCacheStrategy?, reverseFade: Boolean, ossOption: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeHolderRes: Int,
                         listener: RequestListener<Drawable>?, overrideSize: Boolean, addFadeListener: Boolean,
                         cacheStrategy: ImageCacheStrategy?, reverseFade: Boolean, ossOption: Int,
                         skipTransform: Boolean): Target<Drawable>?

    /** The parameter names are those the callers pass by name (AvatarEditFragment). */
    fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int, isLocalFile: Boolean,
                         needBlurImage: Boolean, imageCacheStrategy: ImageCacheStrategy, isLocalThumbnail: Boolean,
                         ossOption: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int, overrideSize: Boolean,
                         addFadeListener: Boolean, reverseFade: Boolean, ossOption: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int, overrideSize: Boolean,
                         addFadeListener: Boolean, ossOption: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int,
                         ossOption: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int,
                         imageCacheStrategy: ImageCacheStrategy, ossOption: Int): Target<Drawable>?

    fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int,
                         listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>?
}
