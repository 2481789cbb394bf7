/*
 * Shows a non-cancelable progress dialog with an SVGA animation, a progress bar with message text,
 * and a close icon that appears only after closeDelay seconds. Construction builds the dialog and
 * binds its views. show starts the animation and schedules the close icon, and dismiss undoes
 * both. The progress setter writes straight to the bound views, so it works as soon as the object
 * exists.
 */
package com.dralavo.templatemaker.widget

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bi.baseui.widget.IProgressDialog
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.templatemaker.R
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.lang.ref.WeakReference

class ProgressDialogHelper(activity: Activity) : IProgressDialog {

    private val dialog: Dialog
    lateinit var closeIv: ImageView
    lateinit var animationSvga: SVGAImageView
    lateinit var progressBar: ProgressBar
    lateinit var messageText: TextView
    /**
     * Each assignment updates the bar and formats the message with the value through a string
     * resource.
     */
    var progress = 0
        set(value) {
            field = value
            progressBar.progress = value
            messageText.text = activity?.getString(R.string.video_make_progress, value)
        }
    /**
     * Measured in seconds. show multiplies it by 1000, so a value of 3 delays the close icon by
     * 3000 ms.
     */
    var closeDelay: Long = 0
    lateinit var closeTvShownRunnable: Runnable
    val svgaParser = SVGAParser(RuntimeContext.getApplicationContext())
    val activity: Activity? = activity

    init {
        dialog = Dialog(activity, R.style.com_dialog)
        dialog.setContentView(R.layout.dialog_material_make_progress)
        val configuration = activity.resources?.configuration
        // Without a configuration, the dialog is sized as landscape.
        val orientation = configuration?.orientation ?: Configuration.ORIENTATION_LANDSCAPE
        val isLandScape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val displayMetrics = DisplayMetrics()
        dialog.window?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val layoutParams = dialog.window?.attributes
        // Width is half the display width in landscape and 80 percent otherwise, so 1080 pixels in
        // portrait gives 864.
        layoutParams?.width = (displayMetrics.widthPixels * if(isLandScape) 0.5 else 0.8).toInt()
        dialog.window?.attributes = layoutParams
        dialog.setCancelable(false)
        initViews()
    }

    override fun dismiss() {
        dialog.dismiss()
        //取消动画
        animationSvga.stopAnimation()
        //隐藏界面和取消定时
        closeIv.visibility = View.GONE
        // The runnable is assigned only in show, so a dismiss before any show skips the removal.
        if (::closeTvShownRunnable.isInitialized) {
            ThreadUtils.getMainHandler().removeCallbacks(closeTvShownRunnable)
        }
    }

    override fun show() {
        activity?.let {
            // A destroyed activity cannot host the dialog, so show does nothing in that case.
            if(!it.isDestroyed) {
                dialog.show()
                if (!animationSvga.isAnimating) {
                    animationSvga.startAnimation()
                }
                closeTvShownRunnable = ShowCloseRunnable(
                    closeIv
                )
                ThreadUtils.getMainHandler()?.postDelayed(
                    closeTvShownRunnable,
                    closeDelay * 1000
                )
            }
        }
    }

    private fun initViews() {
        closeIv = dialog.findViewById(R.id.closeIv)
        animationSvga = dialog.findViewById(R.id.animationSIv)
        progressBar = dialog.findViewById(R.id.progressPb)
        messageText = dialog.findViewById(R.id.messageTv)
        // When decoding completes, the drawable is set and the animation starts. On error the view
        // stays empty.
        svgaParser.decodeFromAssets("template_making.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                animationSvga.setImageDrawable(drawable)
                animationSvga.startAnimation()
            }

            override fun onError() {}
        })

    }

    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
    }

    fun setCloseClickListener(listener: View.OnClickListener) {
        closeIv.setOnClickListener(listener)
    }

    class ShowCloseRunnable(closeTv: ImageView) : Runnable {
        /**
         * The weak reference lets the view be collected even while the delayed runnable is still
         * queued.
         */
        val closeViewRef = WeakReference(closeTv)

        override fun run() {
            closeViewRef.get()?.visibility = View.VISIBLE
        }

    }

}
