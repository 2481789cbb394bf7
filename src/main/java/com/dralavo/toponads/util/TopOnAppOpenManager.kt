/*
 * Manages TopOn app-open ads per id. init runs only once: it registers for activity lifecycle
 * events and preloads the app-open id from AdIdsProvider. load creates or reuses an ad. show needs
 * both a ready ad and a live resumed activity; it puts a match-parent FrameLayout over that
 * activity's content and shows the ad inside it. showingCallback and container are single shared
 * slots, so only one showing ad is tracked at a time. On dismiss, the listener clears both slots,
 * removes the frame, calls onClose and reloads the same id.
 */
package com.dralavo.toponads.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ads3.AdIdsProvider
import app.log2.LogFacade
import appopen.AppOpenCallback
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import java.lang.ref.WeakReference

/**
 * TopOn app-open (splash) ads, one ATSplashAd per ad id. It follows the resumed activity so that
 * [show] can put the ad over it, in a full-screen container added to its content.
 */
class TopOnAppOpenManager private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * A non-null value marks init as done, and load does nothing until it is set.
     */
    private var application: Application? = null
    /**
     * Held weakly, so this lazily built singleton does not keep a finished activity in memory.
     */
    private var currentActivity: WeakReference<Activity>? = null
    private val ads = HashMap<String, ATSplashAd>()

    private var showingCallback: AppOpenCallback? = null
    private var container: ViewGroup? = null

    fun init(application: Application) {
        // An early return on a repeat call keeps the lifecycle callbacks from being registered
        // twice.
        if (this.application != null) return
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
        AdIdsProvider.getAdIds()?.appOpenAdId?.takeIf { it.isNotEmpty() }?.let { load(it) }
    }

    /**
     * Does nothing before [init].
     */
    fun load(adId: String) {
        val app = application ?: return
        val ad = ads.getOrPut(adId) { ATSplashAd(app, adId, EventForwarder(adId)) }
        // An ad that is already ready is not requested again.
        if (!ad.isAdReady) {
            ad.loadAd()
        }
    }

    fun isReady(adId: String): Boolean = ads[adId]?.isAdReady == true

    /**
     * Without a loaded ad or a resumed activity the callback gets onError and nothing is shown.
     */
    fun show(adId: String, callback: AppOpenCallback?) {
        val ad = ads[adId]
        val activity = currentActivity?.get()
        // A finishing activity counts the same as having no activity.
        if (ad == null || !ad.isAdReady || activity == null || activity.isFinishing) {
            callback?.onError(ERROR_NOT_READY, "no app-open ad ready for $adId")
            return
        }
        // Both slots are set before ad.show, so the onAdShow and onAdDismiss events find them. A
        // second show replaces them.
        showingCallback = callback
        val frame = FrameLayout(activity)
        activity.addContentView(frame, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        container = frame
        ad.show(activity, frame)
    }

    /**
     * Takes the showing ad off the screen; its callback gets no further events.
     */
    fun close(adId: String) {
        // The adId is not used: this clears whatever is showing. A later dismiss then calls no
        // callback but still reloads.
        showingCallback = null
        removeContainer()
    }

    private fun removeContainer() {
        // The frame is removed from whatever parent addContentView gave it. A frame with no parent
        // is just dropped.
        container?.let { (it.parent as? ViewGroup)?.removeView(it) }
        container = null
    }

    private inner class EventForwarder(private val adId: String) : ATSplashAdListener {

        /**
         * Load results are only logged, so callers learn of them through isReady.
         */
        override fun onAdLoaded(isTimeout: Boolean) {
            LogFacade.info(TAG, "loaded $adId")
        }

        override fun onAdLoadTimeout() {
            LogFacade.info(TAG, "load timeout $adId")
        }

        override fun onNoAdError(adError: AdError) {
            LogFacade.info(TAG, "no ad $adId: ${adError.code} ${adError.desc}")
        }

        override fun onAdShow(adInfo: ATAdInfo) {
            showingCallback?.onShow()
        }

        override fun onAdClick(adInfo: ATAdInfo) {
        }

        override fun onAdDismiss(adInfo: ATAdInfo, extraInfo: ATSplashAdExtraInfo) {
            // The callback is read and cleared before onClose, so a show started from onClose
            // keeps its new callback.
            val callback = showingCallback
            showingCallback = null
            removeContainer()
            callback?.onClose()
            // Reloading here lets the next show of this id have an ad ready.
            load(adId)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * Each resumed activity replaces the previous one as the target of show.
     */
    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The reference is cleared only if the destroyed activity is the current one, so one
        // resumed since then stays.
        if (currentActivity?.get() === activity) {
            currentActivity = null
        }
    }

    companion object {
        private const val TAG = "TopOnAppOpenManager"
        private const val ERROR_NOT_READY = "not_ready"

        /**
         * Private, and reached only through manager().
         */
        private val instance: TopOnAppOpenManager by lazy { TopOnAppOpenManager() }

        fun manager(): TopOnAppOpenManager = instance
    }
}
