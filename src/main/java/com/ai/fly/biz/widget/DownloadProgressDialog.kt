/*
 * Download progress dialog with a percentage bar and label, plus a native ad beneath them when an
 * ad id is given. setProgress stores the value and updates the views only if they exist, and
 * onCreate reapplies the stored value once the layout is inflated. The ad loads in onCreate for
 * non-members when IndiaCheckService does not disable it. The load result picks between the ad
 * container and a fallback image, and the loader is destroyed on dismiss.
 */
package com.ai.fly.biz.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import progressview.ProgressView
import com.ai.fly.R
import com.ai.fly.base.service.IndiaCheckService
import com.ai.fly.login.LoginService
import com.ai.fly.material.home.RdidHelper
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.webview.WebViewService
import app.log2.LogFacade
import adloader.AdLoader
import adservice.AdServiceProvider
import kotlinx.android.synthetic.main.dialog_progress_downlaod.*
import tv.athena.core.axis.Axis
import java.util.Locale

class DownloadProgressDialog(
    context: Context,
    themeResId: Int,
    private var adId: String?
) : Dialog(context, themeResId), DialogInterface.OnDismissListener,
    ProgressView {
    /**
     * Theme 0 makes Dialog fall back to the context's default dialog theme.
     */
    constructor(context: Context, adId: String?) : this(context, 0, adId)

    /**
     * adloader
     */
    private var gpAdLoader: AdLoader? = null

    /**
     * Kept so show() can remove the ad if the user has since become a member.
     */
    private var targetAdView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress_downlaod)
        val params =
            FrameLayout.LayoutParams(
                (DensityUtil.getScreenWidth() * 0.80f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // The card is 80% of the screen width (864 px on a 1080 px screen) and is centered.
        params.gravity = Gravity.CENTER
        rootLl.layoutParams = params

        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        // Routes the stored value through setProgress now that the views exist, since calls made
        // before onCreate only recorded it.
        progress = progress

        if (!TextUtils.isEmpty(adId)) {
            // The dismiss listener is registered only when an ad may load, because destroying the
            // loader is its only job.
            setOnDismissListener(this)
            loadAd()
        }
    }

    override fun onDismiss(p0: DialogInterface?) {
        gpAdLoader?.destroy()
    }

    override fun show() {
        // Runs before super.show(), so reshowing after sign-in hides and detaches the earlier ad
        // view. Any exception from super.show() is swallowed.
        if (Axis.getService(LoginService::class.java)?.isMember() == true) {
            val adView = targetAdView
            if (adView != null) {
                adView.visibility = View.GONE
                adContainerFl.removeView(adView)
            }
        }

        try {
            super.show()
        } catch (e: Exception) {
            // a failure to show the dialog is ignored
        }
    }

    /**
     * load ad
     */
    fun loadAd() {
        if (Axis.getService(LoginService::class.java)?.isMember() == true) {
            return
        }

        // A null service counts as not disabled.
        if (Axis.getService(IndiaCheckService::class.java)?.admobAdLoadDisable() == true) {
            return
        }

        val id = adId ?: return
        // Clears earlier ad views so repeated loads do not stack.
        adContainerFl.removeAllViews()
        gpAdLoader = AdServiceProvider.instance.adService?.createDialogNativeUnifiedAdLoader()
        gpAdLoader?.run {
            // The callback reports whether the ad loaded. It does nothing unless the dialog's
            // context is an Activity.
            createAdView(context, adId = id, listener = { isLaodSuccess ->
                (context as? Activity)?.let { activity ->
                    try {
                        // On success, or when the layout lacks the fallback image, the ad
                        // container is shown and the fallback hidden with its click handler
                        // cleared.
                        if (isLaodSuccess || findViewById<ImageView>(R.id.iv_default_native_ad) == null) {
                            adContainerFl.visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.iv_default_native_ad).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_default_native_ad).setOnClickListener(null)
                        } else {
                            // On failure the container is hidden and the fallback shown. The image
                            // and its browser link are set only while the activity is alive, so
                            // Glide never starts on a finishing or destroyed activity.
                            adContainerFl.visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_default_native_ad).visibility = View.VISIBLE
                            if (!activity.isDestroyed && !activity.isFinishing) {
                                Glide.with(activity)
                                    .load(R.drawable.img_default_download_native_ad)
                                    .into(findViewById<ImageView>(R.id.iv_default_native_ad))
                                findViewById<ImageView>(R.id.iv_default_native_ad).setOnClickListener {
                                    Axis.getService(WebViewService::class.java)!!.gotoBrowser(activity, "https://aios.soinluck.com/scene?sk=YOUR_SCENE_KEY&lzdid=${RdidHelper.getRdid()}")
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // Errors inside the callback are printed and sent to Crashlytics with the
                        // activity's finishing and destroyed state, and a failure to report is
                        // itself caught.
                        e.printStackTrace()
                        try{
                            FirebaseCrashlytics.getInstance().recordException(Throwable("message ${e.message}, act $activity, isFinish ${activity.isFinishing}, isDestroy ${activity.isDestroyed}"))
                        }catch (ex: Exception){
                            ex.printStackTrace()
                            LogFacade.debug("FirebaseCrashlytics", "${Unit}")
                        }
                    }
                }
            })?.run {
                // Loading starts only after the view exists and is attached; if createAdView
                // returns null, nothing loads.
                targetAdView = this
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                adContainerFl.addView(this)

                gpAdLoader?.loadAd()
            }
        }
    }

    /**
     * Last value passed to setProgress, kept even before the views exist.
     */
    private var mProgress: Int = 0

    override fun setProgress(count: Int) {
        this.mProgress = count

        // Looked up directly: the views are null until onCreate sets the content.
        (findViewById<View>(R.id.circleProgressView) as? ProgressBar)?.progress = this.mProgress

        findViewById<TextView>(R.id.messageTv)?.run {
            // For example, 42 shows "42%"; the value is not clamped here.
            this.text = String.format(Locale.getDefault(), "%d%%", count)
        }
    }

    override fun getProgress(): Int {
        return mProgress
    }

}
