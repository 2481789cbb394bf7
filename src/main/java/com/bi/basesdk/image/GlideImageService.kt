/*
 * Implements the image service on Glide. Each load, download and preload call first checks that
 * any activity behind the context is still alive, then rewrites a URL or ImageResource through
 * OssImageCompressureUtil with the caller's ossOption, builds RequestOptions and starts a Glide
 * request bound to that activity, or else to the plain context. The many overloads only fill in
 * defaults and forward to a few full-parameter methods. View loads end in into(imageView) and may
 * attach a fade listener, downloads end in submit(), and preloads go into a SafetyPreloadTarget
 * whose weak reference is kept in preloadTargets, capped at 30 and emptied by cancelAllPreload.
 */
package com.bi.basesdk.image

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.image.ImageCacheStrategy
import com.bi.baseapi.image.ImageResource
import com.bi.baseapi.service.image.IImageService
import com.bi.basesdk.image.drawable.FadeLayerDrawable
import com.bi.basesdk.image.util.OssImageCompressureUtil
import com.bi.basesdk.util.ContextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import app.log2.LogFacade
import com.bi.basesdk.image.preload.SafetyPreloadTarget
import java.lang.ref.WeakReference
import java.util.LinkedList
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.util.RuntimeInfo

/**
 * Registered as the IImageService implementation through ServiceRegister. The CheckResult
 * suppression covers the many RequestOptions calls whose return value is ignored; a fresh
 * RequestOptions() is changed in place by those calls.
 */
@SuppressLint("CheckResult")
@ServiceRegister(serviceInterface = IImageService::class)
class GlideImageService : IImageService, AxisLifecycle {

    /**
     * Debug-level log under the shared "ImageService-Glide" tag, used by the listeners in
     * universalLoadUrl.
     */
    fun logDebug(content: String) {
        LogFacade.debug("ImageService-Glide", content)
    }

    /**
     * Does nothing. Each request gets its RequestManager from Glide.with when it is made, so there
     * is no state to create at start-up.
     */
    override fun init() {

    }

    /**
     * Does nothing. preloadTargets is not touched here; only cancelAllPreload empties it.
     */
    override fun unInit() {

    }

    /**
     * Glide.with binds the RequestManager to an activity's lifecycle when the context is one, and
     * to the application otherwise; the wrapper receives that manager as is.
     */
    override fun with(context: Context): RequestManagerWrapper {
        return RequestManagerWrapper(Glide.with(context))
    }

    /**
     * Every loadUrl overload forwards to the URL form of load with animate = false (so dontAnimate
     * is applied), format PREFER_RGB_565, and, unless the overload exposes them, useDataCache =
     * true, no transformation, no size override and the fade listener on.
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean,
                         useDataCache: Boolean, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, false, centerCrop, useDataCache, null,
            DecodeFormat.PREFER_RGB_565, listener, false, true, ossOption)
    }

    /**
     * The transformation is applied after centerCrop inside load and is run on the decoded bitmap.
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean,
                         useDataCache: Boolean, transformation: BitmapTransformation?, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, false, centerCrop, useDataCache, transformation,
            DecodeFormat.PREFER_RGB_565, null, false, true, ossOption)
    }

    /**
     * This is the only loadUrl overload that exposes overrideSize. When it is true, the image is
     * decoded at the source's own pixel size instead of the view's size.
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, ossOption: Int, overrideSize: Boolean): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, false, false, true, null,
            DecodeFormat.PREFER_RGB_565, null, overrideSize, true, ossOption)
    }

    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, centerCrop: Boolean,
                         useDataCache: Boolean, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, false, centerCrop, useDataCache, null,
            DecodeFormat.PREFER_RGB_565, null, false, true, ossOption)
    }

    /**
     * With addFadeListener = false, PlaceholderFadeListener is not added and Glide sets the loaded
     * drawable on the view itself.
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int,
                         addFadeListener: Boolean, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, false, false, true, null,
            DecodeFormat.PREFER_RGB_565, null, false, addFadeListener, ossOption)
    }

    /**
     * Placeholder 0 means no placeholder is set. PlaceholderFadeListener then skips the fade, and
     * an empty processed URL only logs an error.
     */
    override fun loadUrl(url: String?, imageView: ImageView, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, 0, false, false, true, null,
            DecodeFormat.PREFER_RGB_565, null, false, true, ossOption)
    }

    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, false, false, true, null,
            DecodeFormat.PREFER_RGB_565, null, false, true, ossOption)
    }

    /**
     * The caller's listener is installed with listener() before the fade listener is added, so
     * both are called.
     */
    override fun loadUrl(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, false, false, true, null,
            DecodeFormat.PREFER_RGB_565, listener, false, true, ossOption)
    }

    /**
     * Every loadGif overload passes animate = true, so dontAnimate is not applied. It also passes
     * format = null, so Glide's default decode format is kept instead of RGB_565. Because the fade
     * listener skips GifDrawable results, animated GIFs appear without the cross-fade.
     */
    override fun loadGif(url: String?, imageView: ImageView, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, 0, true, false, true, null, null, null, false, true, ossOption)
    }

    override fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, true, false, true, null, null, null, false, true, ossOption)
    }

    override fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, true, false, true, null, null, listener, false, true, ossOption)
    }

    /**
     * This resource-id variant goes through the Int overload of load. That overload does no OSS
     * processing and uses ResourceFadeListener.
     */
    override fun loadGif(@DrawableRes imageRes: Int, imageView: ImageView, @DrawableRes placeholderRes: Int, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, imageRes, imageView, placeholderRes, true, false, true, null, null, listener, false, true, ossOption)
    }

    /**
     * useDataCache = false makes load skip the memory cache and use DiskCacheStrategy.NONE, so
     * nothing of this GIF is cached between requests.
     */
    override fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, useDataCache: Boolean, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, true, false, useDataCache, null, null, null, false, true, ossOption)
    }

    override fun loadGif(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, useDataCache: Boolean, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>? {
        return load(imageView.context, url, imageView, placeholderRes, true, false, useDataCache, null, null, listener, false, true, ossOption)
    }

    /**
     * Every loadWebp overload funnels into the ten-parameter form with no transformation, no size
     * override and the fade listener on. Format is PREFER_RGB_565 unless the caller passes one.
     */
    override fun loadWebp(
        url: String?,
        imageView: ImageView,
        ossOption: Int
    ): Target<Drawable>? {
        return loadWebp(imageView.context, url, imageView, ossOption);
    }

    override fun loadWebp(
        context: Context,
        url: String?,
        imageView: ImageView,
        ossOption: Int
    ): Target<Drawable>? {
        return loadWebp(context, url, imageView, 0, null, DecodeFormat.PREFER_RGB_565, null, false, true, ossOption)
    }

    override fun loadWebp(url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int, ossOption: Int): Target<Drawable>? {
        return loadWebp(imageView.context, url, imageView, placeholderRes, ossOption)
    }

    override fun loadWebp(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes placeholderRes: Int,
        ossOption: Int
    ): Target<Drawable>? {
        return loadWebp(context, url, imageView, placeholderRes, null, DecodeFormat.PREFER_RGB_565, null, false, true, ossOption)
    }


    /**
     * The caller-chosen format is applied only when non-null; null keeps Glide's default decode
     * format.
     */
    override fun loadWebp(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes placeHolderRes: Int,
        format: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        ossOption: Int
    ): Target<Drawable>? {
        return loadWebp(
            context = context, url = url, imageView = imageView, placeHolderRes = placeHolderRes,
            transformation = null, format = format,
            listener = listener, overrideSize = false,
            addFadeListener = true, ossOption = ossOption
        )
    }

    override fun loadWebp(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes placeholderRes: Int,
        listener: RequestListener<Drawable>?,
        ossOption: Int
    ): Target<Drawable>? {
        return loadWebp(
            context = context, url = url, imageView = imageView, placeHolderRes = placeholderRes,
            transformation = null, format = DecodeFormat.PREFER_RGB_565,
            listener = listener, overrideSize = false,
            addFadeListener = true, ossOption = ossOption
        )
    }

    /**
     * Unlike load, this path never applies dontAnimate or centerCrop and has no useDataCache
     * switch: disk caching is DATA unless the debug setting turns it off. The lifecycle check and
     * the RequestManager both come from imageView.context, not from the context argument.
     */
    override fun loadWebp(
        context: Context, url: String?,
        imageView: ImageView, @DrawableRes placeHolderRes: Int,
        transformation: BitmapTransformation?, format: DecodeFormat?,
        listener: RequestListener<Drawable>?, overrideSize: Boolean,
        addFadeListener: Boolean, ossOption: Int
    ): Target<Drawable>? {
        // A view without a context cannot host a request, so null is returned and Glide is never
        // called.
        if (imageView.context == null) {
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is null, rawResource=$url")
            return null
        }

        // 判断是否所属Activity是否生命周期可用
        val activity = ContextUtils.getActivity(imageView.context)
        // When an activity is found and ActivityStateChecker says it is not alive, the method
        // stops here. Glide.with throws for a destroyed activity.
        if (activity != null) {
            if (!ActivityStateChecker.isAlive(activity)) {
                LogFacade.debugDefault(
                    "ImageService-Glide",
                    "ImageView context is activity, and it's finishing or destroyed, rawResource=$url"
                )
                return null
            }
        } else {
            // No activity is behind the view, as with an application context. This is only logged,
            // and loading continues with the view's own context.
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is activity, null, rawResource=$url")
        }

        //进行OSS的url的处理，解析产生效果
        val processedUrl = OssImageCompressureUtil.processUrl(url, ossOption)
        // An empty string after OSS processing never reaches Glide. The placeholder is set
        // directly if there is one, an error is logged otherwise, and null is returned.
        if (TextUtils.isEmpty(processedUrl)) {
            if (placeHolderRes != 0) {
                imageView.setImageResource(placeHolderRes)
            } else {
                MLog.error("ImageService-Glide", "loadWebp processedUrl isEmpty")
            }
            return null
        }

        // Binding to the activity lets Glide pause and clear the request with that activity's
        // lifecycle.
        val requestManager: RequestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(imageView.context)
        }
        val options = RequestOptions()
        // DATA caches the original fetched bytes on disk, not the decoded or transformed result,
        // so differently sized requests can share one disk entry.
        options.diskCacheStrategy(DiskCacheStrategy.DATA)

        // This check runs after the default is set, so the debug setting overrides it and turns
        // disk caching off.
        if (GlideConfiguration.DebugSettings.enabled) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        if (placeHolderRes != 0) {
            options.placeholder(placeHolderRes)
        }

        if (transformation != null) {
            options.transform(transformation)
        }

        if (format != null) {
            options.format(format)
        }

        // SIZE_ORIGINAL for both dimensions decodes at the image's own size, not at the
        // ImageView's measured size.
        if (overrideSize) {
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        val builder = requestManager.asDrawable().apply(options).load(processedUrl)
        // listener() replaces the request's whole listener list, so it must come before
        // addListener; in the other order the fade listener would be dropped.
        listener?.apply {
            builder.listener(this)
        }
        if (addFadeListener) {
            // WebpFadeListener skips WebpDrawable and GifDrawable results, so only static results
            // cross-fade from the placeholder.
            builder.addListener(WebpFadeListener(placeHolderRes))
        }

        // into() cancels any earlier Glide request on this view and returns the view target, which
        // callers can pass to clear().
        return builder.into(imageView)
    }

    /**
     * This follows the same flow as the URL load, but the model is a drawable resource id. There
     * is no OSS rewrite, id 0 counts as nothing to load, and ResourceFadeListener does the fade.
     */
    override fun load(context: Context, @DrawableRes imageRes: Int, imageView: ImageView, @DrawableRes placeHolderRes: Int,
                      animate: Boolean, centerCrop: Boolean, useDataCache: Boolean, transformation: BitmapTransformation?,
                      format: DecodeFormat?, listener: RequestListener<Drawable>?, overrideSize: Boolean,
                      addFadeListener: Boolean, ossOption: Int): Target<Drawable>? {
        if (imageView.context == null) {
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is null, rawResource=$imageRes")
            return null
        }

        // 判断是否所属Activity是否生命周期可用
        val activity = ContextUtils.getActivity(imageView.context)
        if (activity != null) {
            if (!ActivityStateChecker.isAlive(activity)) {
                LogFacade.debugDefault(
                    "ImageService-Glide",
                    "ImageView context is activity, isFinishing or isDestroyed, rawResource=$imageRes"
                )
                return null
            }
        } else {
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is activity, null, rawResource=$imageRes")
        }

        // 0 is never a valid Android resource id, so it is treated like an empty URL: the
        // placeholder or an error log, then null.
        if (imageRes == 0) {
            if (placeHolderRes != 0) {
                imageView.setImageResource(placeHolderRes)
            } else {
                MLog.error("ImageService-Glide", "load imageRes == 0")
            }
            return null
        }

        val requestManager: RequestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(imageView.context)
        }
        val options = RequestOptions()
        if (placeHolderRes != 0) {
            options.placeholder(placeHolderRes)
        }

        // dontAnimate makes Glide decode animated formats as a static image; loadGif passes
        // animate = true to keep the animation.
        if (!animate) {
            options.dontAnimate()
        }

        if (centerCrop) {
            options.centerCrop()
        }

        // useDataCache = false turns off both caches, the memory cache and disk writes, so every
        // load decodes from the source again.
        if (useDataCache) {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        } else {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        // This runs after the useDataCache branch, so debug mode forces NONE even when DATA was
        // chosen.
        if (GlideConfiguration.DebugSettings.enabled) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        if (transformation != null) {
            options.transform(transformation)
        }

        if (format != null) {
            options.format(format)
        }

        if (overrideSize) {
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        // Options are fully built before apply(), and the listeners are attached after it, in the
        // same order as in the URL paths.
        val builder = requestManager.asDrawable().apply(options).load(imageRes)
        listener?.apply {
            builder.listener(this)
        }
        if (addFadeListener) {
            builder.addListener(ResourceFadeListener(placeHolderRes))
        }

        return builder.into(imageView)
    }

    /**
     * This is the main path behind loadUrl and loadGif. It checks the view and activity, rewrites
     * the url with ossOption, then builds options in a fixed order in which later steps override
     * earlier ones, the debug cache rule coming after useDataCache.
     */
    override fun load(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int,
                      animate: Boolean, centerCrop: Boolean, useDataCache: Boolean, transformation: BitmapTransformation?,
                      format: DecodeFormat?, listener: RequestListener<Drawable>?, overrideSize: Boolean,
                      addFadeListener: Boolean, ossOption: Int): Target<Drawable>? {
        if (imageView.context == null) {
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is null, rawResource=$url")
            return null
        }

        // 判断是否所属Activity是否生命周期可用
        val activity = ContextUtils.getActivity(imageView.context)
        if (activity != null) {
            if (!ActivityStateChecker.isAlive(activity)) {
                LogFacade.debugDefault(
                    "ImageService-Glide",
                    "ImageView context is activity, isFinishing or isDestroyed, rawResource=$url"
                )
                return null
            }
        } else {
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is activity, null, rawResource=$url")
        }

        //进行OSS的url的处理，解析产生效果
        val processedUrl = OssImageCompressureUtil.processUrl(url, ossOption)

        // An empty processed URL shows the placeholder, or logs an error when there is none, and
        // returns null without starting Glide.
        if (TextUtils.isEmpty(processedUrl)) {
            if (placeholderRes != 0) {
                imageView.setImageResource(placeholderRes)
            } else {
                MLog.error("ImageService-Glide", "load processedUrl isEmpty")
            }
            return null
        }

        val requestManager: RequestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(imageView.context)
        }
        val options = RequestOptions()
        if (placeholderRes != 0) {
            options.placeholder(placeholderRes)
        }

        // Every loadUrl overload passes animate = false, so their results are decoded as static
        // images.
        if (!animate) {
            options.dontAnimate()
        }

        // centerCrop scales and crops to fill the target size; it is skipped unless the caller
        // asks for it.
        if (centerCrop) {
            options.centerCrop()
        }

        // With a cache, only the original bytes are stored on disk (DATA) and the memory cache
        // stays on. Without one, both caches are bypassed.
        if (useDataCache) {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        } else {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        if (GlideConfiguration.DebugSettings.enabled) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        if (transformation != null) {
            options.transform(transformation)
        }

        if (format != null) {
            options.format(format)
        }

        if (overrideSize) {
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        val builder = requestManager.asDrawable().apply(options).load(processedUrl)
        listener?.apply {
            builder.listener(this)
        }
        if (addFadeListener) {
            // PlaceholderFadeListener fades only with a non-zero placeholder, an ImageViewTarget
            // and a result not taken from the memory cache.
            builder.addListener(PlaceholderFadeListener(placeholderRes))
        }

        return builder.into(imageView)
    }

    /**
     * Fetches an image without a view. It runs the same activity check and OSS rewrite, then
     * submit() starts the request and returns a Target the caller can wait on or clear. No
     * placeholder, fade listener or debug-cache override applies here.
     */
    override fun download(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        animate: Boolean,
        centerCrop: Boolean,
        skipMemory: Boolean,
        diskCacheNone: Boolean,
        transformation: BitmapTransformation?,
        format: DecodeFormat?,
        listener: RequestListener<Drawable>?,
        ossOption: Int
    ): Target<Drawable>? {
        val activity = ContextUtils.getActivity(context)
        if (activity != null) {
            // 判断是否所属Activity是否生命周期可用
            if (!ActivityStateChecker.isAlive(activity)) {
                LogFacade.debugDefault(
                    "ImageService-Glide",
                    "ImageView context is activity, and it's finishing or destroyed, rawResource=$url"
                )
                return null
            }
        } else {
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is activity, null, rawResource=$url")
        }

        val processedUrl = OssImageCompressureUtil.processUrl(url, ossOption)
        // An empty processed URL returns null silently, since there is no view to show a
        // placeholder in.
        if (TextUtils.isEmpty(processedUrl)) {
            return null
        }

        val requestManager: RequestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }
        val options = RequestOptions()
        // Both dimensions must be positive to override the size. For example, 200x0 or the -1,-1
        // defaults leave sizing to submit(), which asks for the original size.
        if (width > 0 && height > 0) {
            options.override(width, height)
        }

        if (!animate) {
            options.dontAnimate()
        }

        if (centerCrop) {
            options.centerCrop()
        }

        // skipMemory bypasses only the memory cache; disk caching is decided separately by
        // diskCacheNone.
        if (skipMemory) {
            options.skipMemoryCache(true)
        }

        // diskCacheNone = true stores nothing on disk; otherwise the original bytes are kept with
        // DATA.
        if (diskCacheNone) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        }

        if (transformation != null) {
            options.transform(transformation)
        }

        if (format != null) {
            options.format(format)
        }

        val builder = requestManager.asDrawable().apply(options).load(processedUrl)
        listener?.apply {
            builder.listener(this)
        }

        // submit() starts the load on Glide's threads and returns at once; the returned
        // FutureTarget blocks only when get() is called.
        return builder.submit()
    }

    /**
     * Same as download, but asBitmap() decodes to a Bitmap, so the listener and result are typed
     * to Bitmap and an animated source yields one frame.
     */
    override fun downloadBitmap(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        animate: Boolean,
        centerCrop: Boolean,
        skipMemory: Boolean,
        diskCacheNone: Boolean,
        transformation: BitmapTransformation?,
        format: DecodeFormat?,
        listener: RequestListener<Bitmap>?,
        ossOption: Int
    ): Target<Bitmap>? {
        val activity = ContextUtils.getActivity(context)
        if (activity != null) {
            // 判断是否所属Activity是否生命周期可用
            if (!ActivityStateChecker.isAlive(activity)) {
                LogFacade.debugDefault(
                    "ImageService-Glide",
                    "ImageView context is activity, and it's finishing or destroyed, rawResource=$url"
                )
                return null
            }
        } else {
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is activity, null, rawResource=$url")
        }

        val processedUrl = OssImageCompressureUtil.processUrl(url, ossOption)
        if (TextUtils.isEmpty(processedUrl)) {
            return null
        }

        val requestManager: RequestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }
        val options = RequestOptions()
        if (width > 0 && height > 0) {
            options.override(width, height)
        }

        if (!animate) {
            options.dontAnimate()
        }

        if (centerCrop) {
            options.centerCrop()
        }

        if (skipMemory) {
            options.skipMemoryCache(true)
        }

        if (diskCacheNone) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        }

        if (transformation != null) {
            options.transform(transformation)
        }

        if (format != null) {
            options.format(format)
        }

        // asBitmap() is chosen before apply(options), so the same options as in download act on a
        // Bitmap request.
        val builder = requestManager.asBitmap().apply(options).load(processedUrl)
        listener?.apply {
            builder.listener(this)
        }

        return builder.submit()
    }

    /**
     * Defaults are no size override (-1,-1), animate off, no centerCrop, memory cache on, DATA on
     * disk and RGB_565.
     */
    override fun download(context: Context, url: String, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>? {
        return download(context, url, -1, -1, false, false, false, false, null, DecodeFormat.PREFER_RGB_565,
            listener, ossOption)
    }

    override fun downloadBitmap(context: Context, url: String, listener: RequestListener<Bitmap>?, ossOption: Int): Target<Bitmap>? {
        return downloadBitmap(
            context, url, -1, -1, false, false,
            false, false, null, DecodeFormat.PREFER_RGB_565, listener, ossOption
        )
    }

    /**
     * This sized variant also turns on centerCrop, so with width 300 and height 200 the result is
     * cropped to 300x200.
     */
    override fun download(context: Context, url: String, width: Int, height: Int, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>? {
        return download(context, url, width, height, false, true, false, false,
            null, DecodeFormat.PREFER_RGB_565, listener, ossOption)
    }

    override fun downloadBitmap(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        listener: RequestListener<Bitmap>?,
        ossOption: Int
    ): Target<Bitmap>? {
        // The Bitmap counterpart of the sized download, with the same defaults including
        // centerCrop.
        return downloadBitmap(
            context, url, width, height, false, true,
            false, false, null, DecodeFormat.PREFER_RGB_565, listener, ossOption
        )
    }

    /**
     * No size override and skipMemory = false, so the main preload picks DATA disk caching
     * whatever diskCacheData is.
     */
    override fun preload(context: Context, url: String, diskCacheData: Boolean, listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>? {
        return preload(context, url, -1, -1, false, false, false, diskCacheData,
            null, DecodeFormat.PREFER_RGB_565, listener, ossOption)
    }

    override fun preload(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        diskCacheData: Boolean,
        listener: RequestListener<Drawable>?,
        ossOption: Int
    ): Target<Drawable>? {
        // This sized preload turns on centerCrop, as the sized download does.
        return preload(context, url, width, height, false, true, false, diskCacheData,
            null, DecodeFormat.PREFER_RGB_565, listener, ossOption)
    }

    /**
     * Warms Glide's caches at LOW priority, so requests with higher priority run first. The
     * request goes into a SafetyPreloadTarget, and the returned target is also recorded in
     * preloadTargets so eviction or cancelAllPreload can clear it later.
     */
    override fun preload(context: Context, url: String, width: Int, height: Int, animate: Boolean,
                         centerCrop: Boolean, skipMemory: Boolean, diskCacheData: Boolean,
                         transformation: BitmapTransformation?, format: DecodeFormat?,
                         listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>? {
        val activity = ContextUtils.getActivity(context)
        if (activity != null) {
            // 判断是否所属Activity是否生命周期可用
            if (!ActivityStateChecker.isAlive(activity)) {
                LogFacade.debugDefault(
                    "ImageService-Glide",
                    "ImageView context is activity, and it's finishing or destroyed, rawResource=$url"
                )
                return null
            }
        } else {
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is activity, null, rawResource=$url")
        }

        val processedUrl = OssImageCompressureUtil.processUrl(url, ossOption)
        if (TextUtils.isEmpty(processedUrl)) {
            return null
        }

        val requestManager: RequestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }
        val options = RequestOptions()
        options.priority(Priority.LOW)
        if (width > 0 && height > 0) {
            options.override(width, height)
        }

        if (!animate) {
            options.dontAnimate()
        }

        if (centerCrop) {
            options.centerCrop()
        }

        // skipMemory also turns disk caching off, but diskCacheData below can turn DATA back on.
        // For example, skipMemory = true with diskCacheData = true ends with the memory cache
        // skipped and DATA on disk.
        if (skipMemory) {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        }

        // This runs after the skipMemory branch, so diskCacheData = true always ends with DATA.
        if (diskCacheData) {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        }

        if (transformation != null) {
            options.transform(transformation)
        }

        if (format != null) {
            options.format(format)
        }

        val builder = requestManager.asDrawable().apply(options).load(processedUrl)
        listener?.apply {
            builder.listener(this)
        }

        val target = builder.into(SafetyPreloadTarget.create(requestManager, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
        // preloadTargets is shared by both preload paths and cancelAllPreload, so every access to
        // it holds the list's own monitor.
        synchronized(preloadTargets) {
            // Keeps at most 30 entries. At 30, the oldest is removed and, if its target has not
            // been garbage collected, its request is cleared; after the add the size is back at
            // 30.
            if (preloadTargets.size >= 30) {
                val head = preloadTargets.removeFirst()
                val target = head?.get()
                if (target != null) {
                    requestManager.clear(target)
                }
            }

            // Weak references let unreferenced targets be collected. An entry whose referent is
            // gone stays in the list until it is evicted or cancelled.
            preloadTargets.addLast(WeakReference(target))
        }

        return target
    }


    /**
     * universal 的下载任务
     */
    override fun universalDownload(
        context: Context,
        resource: Any, // url 或者 ImageResource - sdk 的资源模型
        listener: RequestListener<Drawable>?,
        priority: Priority?,
        ossOption: Int
    ): Target<Drawable>? {
        // The activity check comes first, before the resource is rewritten, so a dead activity
        // returns null before any OSS processing is done.
        val activity = ContextUtils.getActivity(context)
        if (activity != null) {
            // 判断是否所属Activity是否生命周期可用
            if (!ActivityStateChecker.isAlive(activity)) {
                LogFacade.debugDefault(
                    "ImageService-Glide",
                    "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource"
                )
                return null
            }
        } else {
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }

        // A String goes through processUrl and an ImageResource through processResource; any other
        // model, such as an Int resource id, is handed to Glide unchanged.
        var model: Any? = resource
        if (model is String) {
            model = OssImageCompressureUtil.processUrl(model, ossOption)
        } else if (model is ImageResource) {
            model = OssImageCompressureUtil.processResource(ossOption, model)
        }
        // Only an empty String result stops the call; other model types are passed to Glide
        // without a check.
        if (model is String && TextUtils.isEmpty(model)) {
            return null
        }

        val requestManager: RequestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }
        val options = RequestOptions()
        // priority 是对下载任务优先级的限制
        if (priority != null) {
            options.priority(priority)
        }
        // Caching and format are fixed here: DATA on disk, memory cache on and PREFER_RGB_565,
        // with no size override, so submit() loads at original size.
        options.diskCacheStrategy(DiskCacheStrategy.DATA)
        options.format(DecodeFormat.PREFER_RGB_565)

        val builder = requestManager.asDrawable().apply(options).load(model)
        listener?.apply {
            builder.listener(this)
        }
        return builder.submit()
    }

    /**
     * Convenience form with NORMAL priority and no listener.
     */
    override fun universalDownload(context: Context, resource: Any, ossOption: Int): Target<Drawable>? {
        return universalDownload(context, resource, null, Priority.NORMAL, ossOption)
    }

    override fun universalPreload(context: Context, resource: Any, listener: RequestListener<Drawable>?, priority: Priority?, ossOption: Int): Target<Drawable>? {
        // Debug mode turns this preload off entirely by returning null before any other work.
        if (GlideConfiguration.DebugSettings.enabled) {
            return null
        }
        val activity = ContextUtils.getActivity(context)
        if (activity != null) {
            // 判断是否所属Activity是否生命周期可用
            if (!ActivityStateChecker.isAlive(activity)) {
                LogFacade.debugDefault(
                    "ImageService-Glide",
                    "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource"
                )
                return null
            }
        } else {
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }
        // A call off the main thread only logs a warning with a stack trace; the preload still
        // goes ahead.
        if (!YYTaskExecutor.isMainThread()) {
            LogFacade.warnFormat(
                "ImageService-Glide",
                "Something wrong in Asynchronous thread %s",
                Log.getStackTraceString(RuntimeException())
            )
        }

        var model: Any? = resource
        if (model is String) {
            model = OssImageCompressureUtil.processUrl(model, ossOption)
        } else if (model is ImageResource) {
            model = OssImageCompressureUtil.processResource(ossOption, model)
        }
        if (model is String && TextUtils.isEmpty(model)) {
            return null
        }

        val requestManager: RequestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(context)
        }
        val options = RequestOptions()
        // PRELOAD的优先级默认是LOW
        if (priority != null) {
            options.priority(priority)
        } else {
            options.priority(Priority.LOW)
        }
        options.diskCacheStrategy(DiskCacheStrategy.DATA)
        options.format(DecodeFormat.PREFER_RGB_565)

        val builder = requestManager.asDrawable().apply(options).load(model)
        listener?.apply {
            builder.listener(this)
        }

        // Same bookkeeping as in preload: the target is recorded and the list is capped at 30
        // under its monitor.
        val target = builder.into(SafetyPreloadTarget.create(requestManager, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
        synchronized(preloadTargets) {
            // 当容量存在到30的时候，把最旧的干掉
            if (preloadTargets.size >= 30) {
                // removeAt(0) takes the oldest entry, which matches removeFirst in preload.
                val glideTarget = preloadTargets.removeAt(0).get()
                glideTarget?.apply {
                    requestManager.clear(this)
                }
            }
            preloadTargets.addLast(WeakReference(target))
        }
        return target
    }

    /**
     * Defaults are no listener and LOW priority.
     */
    override fun universalPreload(context: Context, resource: Any, ossOption: Int): Target<Drawable>? {
        return universalPreload(context, resource, null, Priority.LOW, ossOption)
    }

    /**
     * Forwards with skipTransform = false, so into(imageView) may still add Glide's
     * scale-type-based transformation.
     */
    override fun universalLoadUrl(
        resource: Any,
        imageView: ImageView,
        @DrawableRes placeholderRes: Int,
        listener: RequestListener<Drawable>?,
        overrideSize: Boolean,
        addFadeListener: Boolean,
        imageCacheStrategy: ImageCacheStrategy?,
        reverseFade: Boolean,
        ossOption: Int
    ): Target<Drawable>? {
        return universalLoadUrl(
            resource = resource, // url or int
            imageView = imageView,
            placeHolderRes = placeholderRes,
            listener = listener,
            overrideSize = overrideSize,
            addFadeListener = addFadeListener,
            cacheStrategy = imageCacheStrategy,
            reverseFade = reverseFade,
            ossOption = ossOption,
            skipTransform = false
        )
    }

    /**
     * Loads a String url, an ImageResource or another model into the view. It differs from load in
     * several ways: format is always RGB_565, caching can come from an ImageCacheStrategy,
     * dontTransform is optional, and the fade is done by an inline listener that can run in
     * reverse.
     */
    override fun universalLoadUrl(
        resource: Any, // url or int
        imageView: ImageView, @DrawableRes placeHolderRes: Int,
        listener: RequestListener<Drawable>?, overrideSize: Boolean,
        addFadeListener: Boolean, cacheStrategy: ImageCacheStrategy?,
        reverseFade: Boolean, ossOption: Int, skipTransform: Boolean
    ): Target<Drawable>? {
        if (imageView.context == null) {
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is null, rawResource=$resource")
            return null
        }

        // 判断是否所属Activity是否生命周期可用
        val activity = ContextUtils.getActivity(imageView.context)
        if (activity != null) {
            if (!ActivityStateChecker.isAlive(activity)) {
                LogFacade.debugDefault(
                    "ImageService-Glide",
                    "ImageView context is activity, and it's finishing or destroyed, rawResource=$resource"
                )
                return null
            }
        } else {
            LogFacade.debugDefault("ImageService-Glide", "ImageView context is activity, null, rawResource=$resource")
        }

        var model: Any? = resource
        if (model is String) {
            model = OssImageCompressureUtil.processUrl(model, ossOption)
        } else if (model is ImageResource) {
            model = OssImageCompressureUtil.processResource(ossOption, model)
        }
        // An empty processed string shows the placeholder if there is one and returns null; unlike
        // load, this path logs no error.
        if (model is String && TextUtils.isEmpty(model)) {
            if (placeHolderRes != 0) {
                imageView.setImageResource(placeHolderRes)
            }
            return null
        }

        val requestManager: RequestManager = if (activity != null) {
            Glide.with(activity)
        } else {
            Glide.with(imageView.context)
        }
        val options = RequestOptions()
        if (placeHolderRes != 0) {
            options.placeholder(placeHolderRes)
        }

        // A given strategy sets the disk cache from its diskCacheStrategy and passes its enabled
        // flag to skipMemoryCache, so enabled = true bypasses the memory cache. Without a
        // strategy, DATA is used and the memory cache stays on.
        if (cacheStrategy != null) {
            options.diskCacheStrategy(cacheStrategy.diskCacheStrategy)
            options.skipMemoryCache(cacheStrategy.enabled)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.DATA)
        }

        // This runs after the strategy is applied, so debug mode turns disk caching off even when
        // a strategy was given.
        if (GlideConfiguration.DebugSettings.enabled) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        options.format(DecodeFormat.PREFER_RGB_565)

        if (overrideSize) {
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        // dontTransform stops into(imageView) from adding the scale-type transformation, so Glide
        // neither crops nor fits the image.
        if (skipTransform) {
            options.dontTransform()
        }

        val builder = requestManager.asDrawable().apply(options).load(model)
        listener?.apply {
            builder.listener(this)
        }
        if (addFadeListener) {
            // Follows the same rules as PlaceholderFadeListener: an ImageViewTarget, a non-zero
            // placeholder, a source other than the memory cache, and neither a WebpDrawable nor a
            // GifDrawable. In addition, reverseFade runs the transition backwards.
            builder.addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    logDebug("onResourceReady->model=$model, dataResource=${dataSource?.name} $imageView")
                    if (target is ImageViewTarget<*> && placeHolderRes != 0 && dataSource != DataSource.MEMORY_CACHE
                        && resource !is WebpDrawable && resource !is GifDrawable
                    ) {
                        // The placeholder is loaded again from the application context as layer 0,
                        // with the loaded resource as layer 1.
                        val layerDrawable = FadeLayerDrawable(
                            arrayOf(ContextCompat.getDrawable(RuntimeInfo.appContext, placeHolderRes), resource), false
                        )
                        layerDrawable.setDuration(200)
                        // For a target made by into(imageView), target.view is this same
                        // imageView.
                        val view = target.view
                        view?.setImageDrawable(layerDrawable)
                        // reverseFade 时反向执行渐变
                        if (!reverseFade) {
                            layerDrawable.startTransition(1)
                        } else {
                            layerDrawable.reverseTransition(1)
                        }
                        // true tells Glide the listener has already set the drawable, so the
                        // target does not set it again over the fade.
                        return true
                    }
                    // With false, Glide sets the resource itself, so memory-cache hits and
                    // animated drawables appear at once.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    LogFacade.debugDefault(
                        "ImageService-Glide",
                        "onLoadFailed->model=${model}, cause=${e?.causes}, message=${e?.message}"
                    )
                    // false lets Glide continue its normal failure handling on the target.
                    return false
                }
            })
        } else {
            options.dontAnimate()
            // Without the fade this listener only logs; returning false from both callbacks leaves
            // display and error handling to Glide.
            builder.addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    LogFacade.debugDefault(
                        "ImageService-Glide",
                        "onLoadFailed->model=${model}, cause=${e?.causes}, message=${e?.message}"
                    )
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    logDebug("onResourceReady->model=$model, dataResource=${dataSource?.name} $imageView ")
                    return false
                }
            })
        }

        // Logs the model, the view and the view's current tag just before the request starts.
        logDebug("Load Image $model -> $imageView  PreRequest: ${imageView.tag}")
        return builder.into(imageView)
    }

    /**
     * Clears the request of every preload target that is still reachable, using the RequestManager
     * for the given context, then empties the list; collected references are just dropped. When
     * the list is empty nothing is done and nothing is logged.
     */
    override fun cancelAllPreload(context: Context) {
        synchronized(preloadTargets) {
            if (!preloadTargets.isEmpty()) {
                LogFacade.info("ImageService-Glide", "cancelAllPreload")

                val requestManager = Glide.with(context)
                for (target in preloadTargets) {
                    if (target.get() != null) {
                        target.get()?.let { requestManager.clear(it) }
                    }
                }
                preloadTargets.clear()
            }
        }
    }

    /**
     * universal的加载
     */
    override fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int, overrideSize: Boolean,
                                  addFadeListener: Boolean, imageCacheStrategy: ImageCacheStrategy, reverseFade: Boolean,
                                  ossOption: Int): Target<Drawable>? {
        // Forwards with no listener and keeps the caller's cache strategy.
        return universalLoadUrl(
            resource = resource, // 给出mode 可选为url或者int
            imageView = imageView,
            placeholderRes = placeholderRes,
            listener = null,
            overrideSize = overrideSize,
            addFadeListener = addFadeListener,
            imageCacheStrategy = imageCacheStrategy,
            reverseFade = reverseFade,
            ossOption = ossOption
        )
    }

    override fun universalLoadUrl(
        resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int, overrideSize: Boolean, addFadeListener: Boolean,
        reverseFade: Boolean, ossOption: Int
    ): Target<Drawable>? {
        // Forwards with no cache strategy, so the full form uses DATA on disk with the memory
        // cache on.
        return universalLoadUrl(
            resource = resource, // 给出mode 可选为url或者int
            imageView = imageView,
            placeholderRes = placeholderRes,
            listener = null,
            overrideSize = overrideSize,
            addFadeListener = addFadeListener,
            imageCacheStrategy = null,
            reverseFade = reverseFade,
            ossOption = ossOption
        )
    }

    override fun universalLoadUrl(
        resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int, overrideSize: Boolean, addFadeListener: Boolean,
        ossOption: Int
    ): Target<Drawable>? {
        // Forwards with reverseFade = false, so the fade runs forward from the placeholder to the
        // image.
        return universalLoadUrl(
            resource = resource, // 给出mode 可选为url或者int
            imageView = imageView,
            placeholderRes = placeholderRes,
            listener = null,
            overrideSize = overrideSize,
            addFadeListener = addFadeListener,
            imageCacheStrategy = null,
            reverseFade = false,
            ossOption = ossOption
        )
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int,
                                  ossOption: Int): Target<Drawable>? {
        // Forwards with the fade on, no size override, no cache strategy, no listener and a
        // forward fade.
        return universalLoadUrl(
            resource = resource, // 给出mode 可选为url或者int
            imageView = imageView,
            placeholderRes = placeholderRes,
            listener = null,
            overrideSize = false,
            addFadeListener = true,
            imageCacheStrategy = null,
            reverseFade = false,
            ossOption = ossOption
        )
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int,
                                  imageCacheStrategy: ImageCacheStrategy, ossOption: Int): Target<Drawable>? {
        // Same defaults as the overload above, with the caller's cache strategy kept.
        return universalLoadUrl(
            resource = resource, // 给出mode 可选为url或者int
            imageView = imageView,
            placeholderRes = placeholderRes,
            listener = null,
            overrideSize = false,
            addFadeListener = true,
            imageCacheStrategy = imageCacheStrategy,
            reverseFade = false,
            ossOption = ossOption
        )
    }

    override fun universalLoadUrl(resource: Any, imageView: ImageView, @DrawableRes placeholderRes: Int,
                                  listener: RequestListener<Drawable>?, ossOption: Int): Target<Drawable>? {
        // Same defaults, with the caller's listener installed before the fade listener.
        return universalLoadUrl(
            resource = resource, // 给出mode 可选为url或者int
            imageView = imageView,
            placeholderRes = placeholderRes,
            listener = listener,
            overrideSize = false,
            addFadeListener = true,
            imageCacheStrategy = null,
            reverseFade = false,
            ossOption = ossOption
        )
    }

    companion object

    /**
     * FIFO of weak references to targets made by preload and universalPreload, oldest first. Both
     * of those methods cap it at 30 and cancelAllPreload empties it; every access synchronizes on
     * the list itself.
     */
    private val preloadTargets = LinkedList<WeakReference<Target<Drawable>?>>()

}
