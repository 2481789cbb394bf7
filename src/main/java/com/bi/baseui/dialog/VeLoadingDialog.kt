/*
 * Shows a full-screen, undimmed loading dialog with a spinning image and an optional message.
 * showLoading adds it under a tag, with a default when the tag is empty. hide stops the spin and
 * dismisses. The rotation runs only between onResume and onPause. The message can be set before or
 * after the view exists, because it is stored and applied again in onViewCreated.
 */
package com.bi.baseui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bi.baseui.R
import com.bi.baseui.basecomponent.BaseDialogFragment
import com.yy.mobile.util.log.MLog

class VeLoadingDialog : BaseDialogFragment() {
    private var rootView: View? = null
    private var loadingImage: View? = null
    private var titleView: TextView? = null
    /**
     * Assigned in onViewCreated. onResume starts it, so it relies on the view being created before
     * the fragment resumes.
     */
    private lateinit var rotationAnim: Animation
    private var message: String = ""
    var cancelableOnTouchOutside = false

    private var loadingListener: LoadingListener? = null
    private var dismissListener: DismissListener? = null

    interface LoadingListener {
        fun onShow()
        fun onDismiss()
    }

    interface DismissListener {
        fun onLoadingDismissed(loadingDialog: VeLoadingDialog)
    }

    fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background leaves only the inflated layout visible around the
        // spinner.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        rootView = inflater.inflate(R.layout.layout_ve_loading, container, false)
        return rootView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Fires on every dismissal, hide's included.
        dismissListener?.onLoadingDismissed(this)
    }

    override fun onPause() {
        super.onPause()
        loadingImage?.clearAnimation()
    }

    override fun onResume() {
        super.onResume()
        loadingImage?.startAnimation(rotationAnim)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val params = attributes
            if (params != null) {
                // A dim of 0 keeps the screen behind the loading view fully visible.
                params.dimAmount = 0f
                attributes = params
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingImage = rootView?.findViewById(R.id.ve_loading_img)
        titleView = rootView?.findViewById(R.id.ve_loading_title)
        rotationAnim = AnimationUtils.loadAnimation(context, R.anim.view_rotation_self)
        val interpolator = LinearInterpolator()
        // A linear interpolator keeps the rotation speed constant, so repeated turns join without
        // easing.
        rotationAnim.interpolator = interpolator
        applyWindowFlags()
        titleView?.text = message
    }


    private fun applyWindowFlags() {
        dialog?.window?.apply {
            // The fullscreen flag together with immersive-sticky hides the status and navigation
            // bars while the dialog shows. The layout flags keep the content from jumping when the
            // bars change.
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // Applied only here, in onViewCreated, so changing cancelableOnTouchOutside after that has
        // no effect on the current dialog.
        dialog?.setCanceledOnTouchOutside(cancelableOnTouchOutside)
    }

    fun setMessage(message: String) {
        this.message = message
        // titleView is null before the view exists. In that case only the stored message changes,
        // and onViewCreated applies it later.
        titleView?.text = message
    }

    fun showLoading(activity: FragmentActivity, tag: String) {
        // A finishing activity is skipped silently, with no show and no listener call.
        if (activity.isFinishing) {
            return
        }
        try {
            // An empty tag falls back to a fixed tag.
            val tagStr = if (TextUtils.isEmpty(tag)) "common_progress_loading" else tag
            // A failure from show is logged rather than thrown, and onShow is then not called.
            show(activity.supportFragmentManager, tagStr)
            loadingListener?.onShow()
        } catch (e: Exception) {
            MLog.error("BaseDialogFragment", "loading dialog show failed:$e")
        }
    }

    fun hide() {
        try {
            loadingImage?.clearAnimation()
            loadingListener?.onDismiss()
            // dismiss leads to onDismiss, which notifies the dismiss listener.
            dismiss()
            MLog.info("BaseDialogFragment", "Loading Fragment dismiss! Hash: %d Tag:%s", hashCode(), tag)

        } catch (e: Exception) {
            MLog.error("BaseDialogFragment", "loading dialog hide failed:$e")
        }
    }
}
