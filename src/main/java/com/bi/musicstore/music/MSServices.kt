/*
 * Holds the process-wide music store services and resolves the theme used to show them. setFactory
 * must run before any service property is first read. Each lazy service asks the factory once. If
 * the factory is missing or creation throws, the error is logged and that property stays null for
 * the rest of the process. The theme helpers all start from getThemeRes and wrap a context in that
 * style to read attributes, inflate layouts or load drawables.
 */
package com.bi.musicstore.music

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.annotation.AttrRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.bi.musicstore.R
import com.dralavo.log.Logger as LogD
import tv.athena.util.RuntimeInfo

/**
 * 获取所需的不同的services
 */
object MSServices {
    private const val TAG = "MSServices"
    var launchOption: MSLaunchOption? = null

    /**
     * Computed on the first read only. A null caused by a failure is cached too, so calling
     * setFactory later does not bring this service back.
     */
    val themeService: IThemeService? by lazy {
        try {
            factory.createThemeSrv()
        } catch (t: Throwable) {
            LogD.e(TAG, "create themeService error.", t)
            null
        }
    }

    val musicService: IMusicService? by lazy {
        try {
            factory.createMusicSrv()
        } catch (t: Throwable) {
            LogD.e(TAG, "create musicService error.", t)
            null
        }
    }


    val bizService: IBizService? by lazy {
        try {
            factory.createBizSrv()
        } catch (t: Throwable) {
            LogD.e(TAG, "create bizService error.", t)
            null
        }
    }


    val adService: IAdService? by lazy {
        try {
            factory.createAdSrv()
        } catch (t: Throwable) {
            LogD.e(TAG, "create adService error.", t)
            null
        }
    }

    val interstitialAdService: MusicInterstitialAdService? by lazy {
        try {
            factory.createInterstitialAdSrv()
        } catch (t: Throwable) {
            LogD.e(TAG, "create MusicInterstitialAdService error.", t)
            null
        }
    }

    private var servicesFactory: IMsServicesFactory? = null

    /**
     * Throws when setFactory has not run or its newInstance failed. The lazy services catch this
     * and become null.
     */
    internal val factory: IMsServicesFactory
        get() {
            return servicesFactory ?: throw Exception("factory is null, Please call MusicStoreAPI.setServiceFactory() first.")
        }

    /**
     * 返回主题中该属性对应的drawable
     */
    fun getThemeDrawable(@AttrRes attrDrawable: Int): Drawable? {
        val themeRes = getThemeRes()
        val contextThemeWrapper = ContextThemeWrapper(RuntimeInfo.appContext, themeRes)
        val typedArrayBg = contextThemeWrapper.obtainStyledAttributes(themeRes, intArrayOf(attrDrawable))
        try {
            // getResourceId gives 0 when the theme does not define the attribute as a resource,
            // which turns into a null drawable.
            val bgDrawableRes = typedArrayBg.getResourceId(0, 0)
            return if (bgDrawableRes != 0) {
                ResourcesCompat.getDrawable(contextThemeWrapper.resources, bgDrawableRes, contextThemeWrapper.theme)
            } else null
        } finally {
            // The TypedArray is recycled in finally, so it is released on every return path,
            // including the null one.
            typedArrayBg.recycle()
        }
    }

    fun getThemeLayoutInflater(baseContext: Context?): LayoutInflater {
        // A null baseContext falls back to the application context.
        return LayoutInflater.from(ContextThemeWrapper(baseContext
                ?: RuntimeInfo.appContext, getThemeRes()))
    }

    fun getThemeLayoutInflater4Fragment(fragment: Fragment): LayoutInflater {
        val wrapper = ContextThemeWrapper(fragment.context, getThemeRes())
        // The clone keeps the fragment inflater's settings but inflates against the themed
        // context.
        return fragment.layoutInflater.cloneInContext(wrapper)
    }

    fun getThemeRes(): Int {
        // Example: with no theme service, or a service returning 0, the result is MusicStoreTheme
        // in both cases.
        val themeRes = themeService?.getThemeRes() ?: R.style.MusicStoreTheme
        return if (themeRes == 0) R.style.MusicStoreTheme else themeRes
    }

    fun isLightTheme(context: Context): Boolean {
        val typedArrayBg = ContextThemeWrapper(context, getThemeRes())
                .obtainStyledAttributes(getThemeRes(), intArrayOf(R.attr.music_store_is_light_theme))
        try {
            // Reports a light theme (true) when the attribute is not set in the theme.
            return typedArrayBg.getBoolean(0, true)
        } finally {
            typedArrayBg.recycle()
        }
    }

    /**
     * 设置自定义的services
     */
    fun setFactory(c: Class<out IMsServicesFactory>?) = try {
        // The class needs a public no-argument constructor. A null class clears the factory. If
        // newInstance throws, the error is logged and the previous factory stays in place.
        servicesFactory = c?.newInstance()
    } catch (t: Exception) {
        LogD.e(TAG, "setFactory failed.", t)
    }
}
