/*
 * Loads one app-open ad and shows it over whichever activity the lifecycle callbacks last
 * recorded. Call register first: it stores the Application that loadAd needs and hooks this object
 * into activity lifecycle events. loadAd requests a portrait ad, keeps it with a load timestamp
 * and reports the outcome to the preloader tracker. showAd attaches full-screen callbacks that
 * clear the stored ad on dismissal or failure and pass events to registered listeners, then shows
 * it. All state lives in mutable fields of one lazily created shared instance.
 */
package com.dralavo.overseaads.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import lib.ads.support.AdListener
import lib.ads.support.AdPreloader
import lib.ads.support.AdLogger
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode

class AppOpenManager : Application.ActivityLifecycleCallbacks {
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null
    private var application: Application? = null
    private var isShowingAd = false
    private var isLoading = false
    private var adUnitId: String? = null

    /**
     * Keyed by the listener's hashCode, so a listener with an equal hash replaces the earlier one.
     * Entries are not removed after an ad ends, so they stay until reset clears them.
     */
    private val listeners = ConcurrentHashMap<Int, AdListener>()

    fun loadAd(adUnit: String?) {
        // A null or empty unit id returns before adUnitId is overwritten, so the last valid id is
        // kept for show reports.
        if (TextUtils.isEmpty(adUnit)) return
        adUnitId = adUnit

        // Do not load ad if there is an unused ad or one is already loading.
        if (isAdAvailable) return
        if (application == null) {
            AdLogger.d(TAG, "application null")
            return
        }
        // isLoading is set just before AppOpenAd.load and cleared in both load callbacks, so calls
        // made while a request is pending return here.
        if (isLoading) return
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                isLoading = false
                this@AppOpenManager.appOpenAd = appOpenAd
                // The timestamp feeds isLoadedWithin, which isAdAvailable uses to treat an ad
                // older than four hours as unavailable.
                loadTime = Date().time
                AdPreloader.tracker.reportLoaded(appOpenAd.adUnitId)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                isLoading = false
                AdPreloader.tracker.reportLoadFailed(adUnit, adError.code.toString(), adError.message)
            }
        }
        val request = createAdRequest()
        val orientation: Int = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT
        isLoading = true
        AppOpenAd.load(application!!, adUnit!!, request, orientation, loadCallback as AppOpenAd.AppOpenAdLoadCallback)
    }

    fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * For example, an ad loaded 3h59m ago is available, but one loaded 4h ago is not, because the
     * comparison is strict. A null ad short-circuits before the age check.
     */
    val isAdAvailable: Boolean
        get() = appOpenAd != null && isLoadedWithin(4)

    /**
     * The stored ad and its load time are left in place, so an ad already loaded can still be
     * shown after a reset.
     */
    fun reset() {
        isShowingAd = false
        currentActivity = null
        listeners.clear()
    }

    fun showAd(listener: AdListener?) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd || !isAdAvailable || currentActivity == null) {
            AdLogger.d(TAG, "Can not show ad.")
            return
        }
        if (listener != null) {
            listeners[listener.hashCode()] = listener
        }
        // Set the callback for the ad's full screen events.
        AdLogger.d(TAG, "Will show ad.")
        // The callback is assigned before show is called, so the ad's events are routed through
        // it.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                // Set the reference to null so isAdAvailable() returns false.
                appOpenAd = null
                // Clearing the flag lets the next showAd get past its guard.
                isShowingAd = false
                if (!listeners.isEmpty()) {
                    for (l in listeners.values) {
                        l.onAdDismissed()
                    }
                }
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                appOpenAd = null
                isLoading = false
                if (listeners.isNotEmpty()) {
                    for (l in listeners.values) {
                        l.onAdShowFailed(adError.code.toString(), adError.message)
                    }
                }

                AdPreloader.tracker.reportShowFailed(adUnitId, adError.code.toString(), adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                isShowingAd = true
                if (listeners.isNotEmpty()) {
                    for (l in listeners.values) {
                        l.onAdShowed()
                    }
                }

                AdPreloader.tracker.reportShowed(adUnitId)
            }
        }

        currentActivity?.let { appOpenAd?.show(it) }
    }

    /** Check if ad was loaded less than n hours ago. */
    fun isLoadedWithin(numHours: Long): Boolean {
        val dateDifference = Date().time - loadTime
        // With numHours = 4 the limit is 3,600,000 × 4 = 14,400,000 ms.
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // currentActivity follows the most recently created, started or resumed activity.
        currentActivity = activity
        AdLogger.d(TAG, "onActivityCreated:${currentActivity}")
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        AdLogger.d(TAG, "onActivityStarted:${currentActivity}")
    }

    override fun onActivityStopped(activity: Activity) {
        // Do nothing.
    }

    /**
     * A null application registers nothing, so later loadAd calls log and return.
     */
    fun register(application: Application?) {
        this.application = application
        application?.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        AdLogger.d(TAG, "onActivityResumed:${currentActivity}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        // This runs for any destroyed activity, even one that is not current, and leaves no target
        // for showAd until another activity starts or resumes.
        currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {
        // Do nothing.
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        // Do nothing.
    }

    /**
     * Epoch milliseconds of the last successful load, and 0 before any load.
     */
    private var loadTime: Long = 0
    private val TAG = "AppOpenManager"

    companion object {
        /**
         * Synchronized lazy initialization creates one instance that all callers share.
         */
        val instance: AppOpenManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppOpenManager() }
    }
}
