/*
 * Builds a modal card showing an app title, description and icon, with install and cancel buttons
 * that report presses to one DialogInterface listener. The constructor inflates the layout, sizes
 * the window to the screen width, finds the views and wires them. The chained setters then fill in
 * content before show is called. Install only reports BUTTON_POSITIVE and leaves dismissing to the
 * listener, while cancel reports BUTTON_NEGATIVE and then dismisses itself.
 */
package com.ai.fly.commopt.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ai.fly.commopt.R
import com.ai.fly.view.BiDialog
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.dralavo.commonutil.util.ClickUtil
import com.dralavo.imageloader.ImageLoader

class AppInstallDialog(private val context: Activity) : BiDialog, View.OnClickListener {


    private val dialog: Dialog

    private lateinit var appIconIv: ImageView
    private lateinit var titleTv: TextView
    private lateinit var cancelButtonTv: android.widget.TextView
    private lateinit var installButtonIv: android.widget.TextView
    private lateinit var descTv: TextView

    /**
     * Must be set through setClickListener before any button is pressed, since onClick reads it
     * unconditionally.
     */
    private lateinit var clickListener: DialogInterface.OnClickListener

    init {
        dialog = Dialog(context, R.style.bi_dialog)
        dialog.setContentView(com.ai.fly.commopt.R.layout.bi_app_install_dialog_layout)
        // If resources or configuration are unavailable the dialog is treated as landscape.
        val orientation = context.resources?.configuration?.orientation ?: Configuration.ORIENTATION_LANDSCAPE
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val metrics = DisplayMetrics()
        dialog.window?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val windowParams = dialog.window?.attributes
        // Width is half the screen in landscape and 80% in portrait, e.g. a 1080 px wide portrait
        // screen gives 864 px.
        windowParams?.width = (metrics.widthPixels * if (isLandscape) .5 else .8).toInt()
        dialog.window?.attributes = windowParams
        dialog.setCanceledOnTouchOutside(false)
        // Views are looked up only after setContentView, and listeners bound only once the views
        // exist.
        findViews()
        bindClickListeners()
    }

    override fun getDialog(): Dialog = dialog

    fun dismiss() {
        dialog.dismiss()
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps, as judged by ClickUtil, are dropped before reaching the listener.
        if (v != null && ClickUtil.isFastClick(v)) {
            return
        }
        when (v?.id) {
            com.ai.fly.commopt.R.id.installButtonTv -> {
                clickListener.onClick(dialog, Dialog.BUTTON_POSITIVE)
            }
            com.ai.fly.commopt.R.id.cancelButtonTv -> {
                clickListener.onClick(dialog, Dialog.BUTTON_NEGATIVE)
                dismiss()
            }
        }
    }

    private fun bindClickListeners() {
        installButtonIv.setOnClickListener(this)
        cancelButtonTv.setOnClickListener(this)
    }

    private fun findViews() {
        installButtonIv = dialog.findViewById(com.ai.fly.commopt.R.id.installButtonTv)
        cancelButtonTv = dialog.findViewById(com.ai.fly.commopt.R.id.cancelButtonTv)
        titleTv = dialog.findViewById(com.ai.fly.commopt.R.id.titleTv)
        descTv = dialog.findViewById(com.ai.fly.commopt.R.id.descTv)
        appIconIv = dialog.findViewById(com.ai.fly.commopt.R.id.appIconIv)
    }


    //======  外层设置
    fun setDescription(description: String?): AppInstallDialog {
        // Empty or null values are skipped, leaving whatever the layout shows by default.
        if (!TextUtils.isEmpty(description))
            descTv.text = description
        return this
    }

    fun setIconUrl(iconUrl: String?): AppInstallDialog {
        if (!TextUtils.isEmpty(iconUrl))
            ImageLoader.with(context).loadImage(appIconIv, iconUrl, R.drawable.default_cover_bg, CenterInside())
        return this
    }

    fun setClickListener(clickListener: DialogInterface.OnClickListener): AppInstallDialog {
        this.clickListener = clickListener
        return this
    }

    fun setTitle(title: String?): AppInstallDialog {
        if (!TextUtils.isEmpty(title))
            titleTv.text = title
        return this
    }

    override fun show() {
        // Showing is skipped once the activity is destroyed.
        if (!context.isDestroyed)
            dialog.show()
    }

}
