/*
 * Wraps a non-cancelable progress dialog behind the BiDialog interface, sized to half the screen
 * width in landscape and 80% in portrait. show posts a task to the main handler that makes the
 * dialog cancelable after 20 seconds, and dismiss removes that task. show returns early when the
 * activity is missing or destroyed, and dismiss also returns early when it is finishing.
 */
package com.ai.fly.pay.inapp.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.widget.ProgressBar
import android.widget.TextView

import com.ai.fly.pay.R
import com.ai.fly.view.BiDialog
import com.dralavo.commonutil.thread.ThreadUtils

import java.lang.ref.WeakReference

open class PayLoadingDialog(context: Activity) : BiDialog {
    private var dialog: Dialog
    private var activity: Activity? = null
    lateinit var progressBar: ProgressBar
    private var timeoutTask: CancelableTimeoutTask? = null

    // 超时后允许取消对话框
    class CancelableTimeoutTask(biDialog: BiDialog) : Runnable {
        /**
         * Holds the dialog weakly, so if it has been collected by the time the task runs, nothing
         * changes.
         */
        val dialogRef: WeakReference<BiDialog> = WeakReference<BiDialog>(biDialog)
        override fun run() {
            val bdialog = dialogRef.get()
            if (bdialog != null) {
                val dialog = bdialog.getDialog()
                if (dialog != null) {
                    dialog.setCancelable(true)
                }
            }
        }
    }

    init {
        activity = context
        dialog = Dialog(context,  R.style.com_dialog)
        dialog.setContentView(R.layout.pay_dialog_material_gp_ad_load)
        val configuration = context.getResources()?.getConfiguration()
        // A missing configuration is treated as landscape, which gives the narrower width.
        val orientation = configuration?.orientation ?: Configuration.ORIENTATION_LANDSCAPE
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val dm = DisplayMetrics()
        dialog.getWindow()?.getWindowManager()?.getDefaultDisplay()?.getMetrics(dm)
        val params = dialog.getWindow()?.getAttributes()
        if (params != null) {
            // For example, a 1080 px wide screen in portrait gives 864 px, and a 2340 px wide
            // screen in landscape gives 1170 px.
            params.width =(dm.widthPixels * (if (isLandscape) 0.5 else 0.8)).toInt()
        }
        dialog.getWindow()?.setAttributes(params)
        dialog.setCancelable(false)
        bindViews()
    }

    override fun getDialog(): Dialog {
        return dialog;
    }

    open fun dismiss() {
        try {
            if (activity == null) return
            val acti = findActivity(activity!!)
            // Skipped when the host activity is finishing or destroyed; any exception while
            // dismissing is caught and printed.
            if (acti.isDestroyed || acti.isFinishing) return
            dialog.dismiss()
            progressBar.clearAnimation()
            timeoutTask?.also {
                ThreadUtils.getMainHandler()
                    .removeCallbacks(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getActivity(): Activity? {
        return activity
    }

    fun bindViews() {
        // Called from init, so progressBar is set before dismiss can use it.
        progressBar = dialog.findViewById(R.id.progressPb)
        val messageTv: TextView = dialog.findViewById(R.id.messageTv)
    }

    override fun show() {
        val activicty = activity
        if (activicty == null || activicty!!.isDestroyed) {
            return
        }
        dialog.show()

        timeoutTask = CancelableTimeoutTask(this).also {
            ThreadUtils.getMainHandler()
                .postDelayed(it, 20000)
        }

    }

    /**
     * Unwraps ContextWrapper base contexts recursively until an Activity is found; a context that
     * is neither fails the final cast.
     */
    fun findActivity(context: Context): Activity {
        if (context is Activity) {
            return context
        } else if (context is ContextWrapper) {
            val baseContext = context.baseContext
            return findActivity(baseContext)
        }
        return context as Activity
    }
}
