/*
 * Modal, non-cancelable progress dialog for material rendering that plays an asset animation,
 * shows a percentage and may host a native ad. The constructor sizes the window, binds views,
 * starts decoding the animation and loads the ad. setShowCloseBtnDelay must come before show,
 * which posts a delayed task that reveals the close icon. dismiss stops the animation, hides the
 * icon and removes that task, and the dismiss listener destroys the ad loader.
 */
package com.ai.material.pro.ui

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
import com.ai.fly.login.LoginService
import com.ai.material.proeditorimpl.R
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.thread.ThreadUtils
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.bi.videoeditor.interfaces.SaveProgressDialog
import app.ads3.AdIdsProvider
import adloader.AdLoader
import adservice.AdServiceProvider
import java.lang.ref.WeakReference
import tv.athena.core.axis.Axis

class MaterialMakeProgressDialog(context: Activity) : SaveProgressDialog {

    private val context: Activity? = context

    /**
     * The activity is required here at construction, even though later code null-checks the
     * nullable copy.
     */
    private val dialog: Dialog = Dialog(context, R.style.com_dialog)

    private lateinit var closeIv: ImageView
    private lateinit var animationSIv: SVGAImageView
    private lateinit var progressPb: ProgressBar
    private lateinit var messageTv: TextView
    private lateinit var adContainerFl: FrameLayout

    /** 动画解析器 */
    private val svgaParser = SVGAParser(RuntimeContext.getApplicationContext())

    private var gpAdLoader: AdLoader? = null
    private lateinit var closeTvShownRunnable: Runnable

    /** 关闭按钮延迟展示的时间（秒） */
    private var closeButtonDelayShownDuration: Int = 0

    init {
        dialog.setContentView(R.layout.dialog_material_make_progress)

        // 取不到屏幕方向时按横屏处理
        val isLandscape = (context.resources?.configuration?.orientation
            ?: Configuration.ORIENTATION_LANDSCAPE) == Configuration.ORIENTATION_LANDSCAPE

        val metric = DisplayMetrics()
        dialog.window?.windowManager?.defaultDisplay?.getMetrics(metric)
        val params = dialog.window?.attributes
        // The dialog spans half the screen width in landscape and 80% in portrait, so a
        // 1080-pixel-wide portrait screen gives 864 pixels.
        val multiplier = if (isLandscape) 0.5 else 0.8
        if (params != null) {
            params.width = (metric.widthPixels * multiplier).toInt()
        }
        dialog.window?.attributes = params
        dialog.setCancelable(false)
        // The ad loader's lifetime is tied to dismissal, so any way the dialog closes releases it.
        dialog.setOnDismissListener {
            gpAdLoader?.destroy()
        }

        initView()
        setAdView()
    }

    fun getParser() : SVGAParser = svgaParser

    private fun initView() {
        closeIv = dialog.findViewById(R.id.closeIv)
        animationSIv = dialog.findViewById(R.id.animationSIv)
        progressPb = dialog.findViewById(R.id.progressPb)
        messageTv = dialog.findViewById(R.id.messageTv)
        adContainerFl = dialog.findViewById(R.id.adContainerFl)

        val unitName = "material_making.svga"
        // Decoding is asynchronous, so the animation starts itself on completion, and show also
        // starts it if it is not yet running.
        getParser().decodeFromAssets(unitName, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                animationSIv.setImageDrawable(drawable)
                animationSIv.startAnimation()
            }
            override fun onError() {
            }
        })
    }

    private fun setAdView() {
        // No ad is added for members, when no ad id is configured, or without an activity, and
        // gpAdLoader then stays null.
        if (Axis.getService(LoginService::class.java)?.isMember() == true) return
        val materialEditCompositeAdId = AdIdsProvider.getAdIds()?.materialEditCompositeAdId ?: return
        context ?: return

        // The container is emptied before the new ad view is added, so at most one ad view sits in
        // it.
        adContainerFl.removeAllViews()
        gpAdLoader = AdServiceProvider.getInstance().getAdService()?.createDialogNativeUnifiedAdLoader()
        gpAdLoader?.let { adLoader->
            adLoader.createAdView(context, adId = materialEditCompositeAdId, listener = null)?.let { nativeAd ->
                nativeAd.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT)
                adContainerFl.addView(nativeAd)
            }
        }
        gpAdLoader?.loadAd()
    }

    override fun dismiss() {
        dialog.dismiss()
        // closeTvShownRunnable is only assigned in show, so it may not exist yet.
        animationSIv.stopAnimation()
        closeIv.visibility = View.GONE
        if (::closeTvShownRunnable.isInitialized) {
            ThreadUtils.getHandler().removeCallbacks(closeTvShownRunnable)
        }
    }

    override fun isShowing(): Boolean = dialog.isShowing

    override fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
    }

    fun setMessage(msg: String?) {

    }

    override fun setOnCancelListener(listener: View.OnClickListener) {
        closeIv.setOnClickListener(listener)
    }

    /**
     * The message is built from the same progress value as the bar, so the two always match.
     */
    override fun setProgress(progress: Int) {
        progressPb.progress = progress
        messageTv.text = context?.getString(R.string.video_make_progress,progress)
    }

    override fun setShowCloseBtnDelay(seconds: Int) {
        closeButtonDelayShownDuration = seconds
    }

    override fun setMessage(@StringRes resId: Int) {

    }

    override fun show() {
        // A destroyed activity cannot host the dialog, so show becomes a no-op.
        if (context == null || context.isDestroyed) return
        dialog.show()
        if (!animationSIv.isAnimating) {
            animationSIv.startAnimation()
        }
        closeTvShownRunnable = CloseShownRunnable(closeIv)
        // With the default delay of 0 seconds the close icon is shown on the next handler pass.
        ThreadUtils.getHandler().postDelayed(closeTvShownRunnable,closeButtonDelayShownDuration * 1000L)
    }

    /**
     * The view is held weakly, so a pending post does not keep the dialog's view tree alive.
     */
    class CloseShownRunnable(closeTv: ImageView) : Runnable {

        private val closeTv = WeakReference(closeTv)
        override fun run() {
            closeTv.get()?.visibility = View.VISIBLE
        }

    }
}
