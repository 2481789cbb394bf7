/*
 * Shows a non-cancelable progress dialog while material is being made, with a looping SVGA
 * animation, a progress bar with text, a close icon revealed after a delay, and a native ad slot
 * with a fallback image. The init block sizes the window, binds views, starts decoding the
 * animation and requests the ad. show() posts a CloseTvRunnable, and dismissDialog() removes it.
 * setCloseDelaySeconds must be called before show() to affect that delay. The dismiss listener
 * destroys the ad loader.
 */
package com.ai.fly.biz.material.edit

import app.ads3.AdIdsProvider
import adloader.AdLoader
import adservice.AdServiceProvider
import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.ai.fly.material.home.RdidHelper
import com.ai.fly.view.BiDialog
import com.bumptech.glide.Glide
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.webview.WebViewService
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.lang.ref.WeakReference
import tv.athena.core.axis.Axis

class MaterialMakeProgressDialog(context: Activity) : BiDialog{

    private val dialog: Dialog = Dialog(context, R.style.com_dialog)
    /**
     * Used to create the ad view, format progress text and check lifecycle before showing or
     * touching ad views.
     */
    private val activity: Activity? = context

    private lateinit  var animationSIv: SVGAImageView
    private lateinit  var closeIv: ImageView
    private lateinit  var progressPb: ProgressBar
    private lateinit  var messageTv: TextView
    /**
     * Stored in seconds and multiplied by 1000 in show(); the default 0 reveals the close icon on
     * the next main-loop pass.
     */
    private var closeDelaySeconds: Long = 0
    private val svgaParser: SVGAParser = SVGAParser(RuntimeContext.getApplicationContext())
    /**
     * Assigned only in show(), so dismissDialog checks isInitialized before using it.
     */
    private lateinit var closeTvShownRunnable: Runnable
    private lateinit var adContainerFl: FrameLayout
    private lateinit var defaultNativeAdIv: ImageView

    /**
     * Stays null for members, when no ad id is configured, or when no ad service exists; every use
     * is null-safe.
     */
    private var nativeAdLoader: AdLoader? = null
    override fun getDialog(): Dialog {
        return dialog
    }

    init {
        dialog.setContentView(R.layout.dialog_material_make_progress)
        // Without a configuration the dialog is treated as landscape
        val isLandscape = (context.resources?.configuration?.orientation
                ?: Configuration.ORIENTATION_LANDSCAPE) == Configuration.ORIENTATION_LANDSCAPE

        // 设置物理宽度为屏幕宽度百分比
        val metrics = DisplayMetrics()
        dialog.window?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val layoutParams = dialog.window?.attributes
        // Example: a portrait screen 1080 px wide gives a window width of 864 px, and a landscape
        // screen 2400 px wide gives 1200 px.
        val widthRatio = if (isLandscape) {
            0.5
        } else {
            0.8
        }
        if (layoutParams != null) {
            layoutParams.width = (metrics.widthPixels * widthRatio).toInt()
        }

        // The attributes must be assigned back for the window to apply the new width.
        dialog.window?.attributes = layoutParams

        // The back key does not close the dialog; it closes through dismissDialog or the close
        // icon's listener.
        dialog.setCancelable(false)

        // initViews must run before loadNativeAd, which uses adContainerFl and defaultNativeAdIv.
        initViews()
        setDismissListener()
        loadNativeAd()
    }

    override fun dismissDialog() {
        dialog.dismiss()
        // Stopping the animation and hiding the close icon make a later show() start from the
        // hidden-icon state.
        animationSIv.stopAnimation()
        closeIv.visibility = View.GONE
        if (::closeTvShownRunnable.isInitialized) {
            // Removing the pending reveal stops it from making the icon visible after the dialog
            // is gone.
            ThreadUtils.getMainHandler().removeCallbacks(closeTvShownRunnable)
        }
    }

    fun getSvgaParser(): SVGAParser{
        return svgaParser
    }

    private fun initViews() {
        closeIv = dialog.findViewById<ImageView>(com.mv.maker.R.id.closeIv)
        animationSIv = dialog.findViewById<SVGAImageView>(R.id.animationSIv)
        progressPb = dialog.findViewById<ProgressBar>(R.id.progressPb)
        messageTv = dialog.findViewById<TextView>(com.ad.admob.R.id.messageTv)
        adContainerFl = dialog.findViewById(com.mv.maker.R.id.adContainerFl)
        defaultNativeAdIv = dialog.findViewById(com.mv.maker.R.id.iv_default_native_ad)
        // If decoding fails, the animation view stays empty and nothing retries.
        getSvgaParser().decodeFromAssets("material_making.svga", object : SVGAParser.ParseCompletion {

            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                animationSIv.setImageDrawable(drawable)
                animationSIv.startAnimation()
            }

            override fun onError() {
                // Do nothing
            }

        })
    }

    override fun isShowing(): Boolean {
        return dialog.isShowing
    }

    fun loadNativeAd() {
        val loginService = Axis.getService(LoginService::class.java)
        // Members get no ad request, so the container and fallback image keep their layout
        // defaults.
        if (loginService != null && loginService.isMember()) return

        val adIds = AdIdsProvider.getAdIds() ?: return
        val materialEditCompositeAdId = adIds.materialEditCompositeAdId ?: return
        if (activity == null) return

        // 移除之前的所有ad view
        adContainerFl.removeAllViews()
        val biServiceProvider = AdServiceProvider.getInstance().getAdService()
        nativeAdLoader = biServiceProvider?.createDialogNativeUnifiedAdLoader()

        nativeAdLoader?.run {
            this.createAdView(activity, adId = materialEditCompositeAdId) { isLoadSuccess ->
                if (!activity.isDestroyed && !activity.isFinishing) {
                    if (isLoadSuccess) {
                        adContainerFl.visibility = View.VISIBLE
                        defaultNativeAdIv.visibility = View.GONE
                        defaultNativeAdIv.setOnClickListener(null)
                    } else {
                        adContainerFl.visibility = View.GONE
                        defaultNativeAdIv.visibility = View.VISIBLE
                        Glide.with(activity).load(R.drawable.img_default_download_native_ad)
                                .into(defaultNativeAdIv)

                        // The fallback image opens an external browser page with the device id
                        // appended; the !! means WebViewService must be registered.
                        defaultNativeAdIv.setOnClickListener {
                            val webviewService = Axis.getService(WebViewService::class.java)!!
                            webviewService.gotoBrowser(activity, "https://aios.soinluck.com/scene?sk=YOUR_SCENE_KEY&lzdid=${RdidHelper.getRdid()}")
                        }
                    }
                }

            }?.run {
                // The view returned by createAdView fills the container's width; if it is null,
                // nothing is added.
                this.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                )
                adContainerFl.addView(this)
            }

        }

        // Loading starts only after the ad view is attached, so the callback can switch between
        // the ad and the fallback.
        nativeAdLoader?.loadAd()
    }

    fun setCloseDelaySeconds(closeDelaySeconds: Long) {
        this.closeDelaySeconds = closeDelaySeconds
    }

    fun setCanceledOnTouchOutside(isCanceled: Boolean) {
        dialog.setCanceledOnTouchOutside(isCanceled)
    }

    fun setCloseClickListener(clickListener: View.OnClickListener) {
        closeIv.setOnClickListener(clickListener)
    }

    private fun setDismissListener() {
        dialog.setOnDismissListener {
            nativeAdLoader?.destroy()
        }
    }

    fun updateProgress(progress: Int) {
        // Example: progress 42 sets the bar to 42 and formats the progress string with 42.
        progressPb.progress = progress
        messageTv.text = (activity?.getString(R.string.video_make_progress, progress))
    }

    override fun show() {
        // If the activity is destroyed, nothing is shown and no close-icon reveal is scheduled.
        if (activity != null && !activity.isDestroyed) {
            dialog.show()
            if (!animationSIv.isAnimating) {
                animationSIv.startAnimation()
            }
            // Each show() makes a new runnable, and dismissDialog removes only the latest one.
            closeTvShownRunnable = CloseTvRunnable(closeIv)
            // Example: a delay of 3 seconds posts the reveal after 3000 ms.
            ThreadUtils.getMainHandler().postDelayed(closeTvShownRunnable, closeDelaySeconds * 1000)
        }
    }

    fun setMessageResId(@StringRes strId: Int) {

    }

    class CloseTvRunnable(closeTv: ImageView) : Runnable {
        /**
         * The weak reference stops a pending post from keeping the view alive; if it has been
         * collected, run() does nothing.
         */
        private val closeTvRef: WeakReference<ImageView?> = WeakReference(closeTv)
        override fun run() {
            val closeTv = closeTvRef.get()
            closeTv?.visibility = View.VISIBLE
        }

    }
}
