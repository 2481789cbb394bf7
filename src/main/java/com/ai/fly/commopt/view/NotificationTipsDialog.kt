/*
 * Builds a modal tip card with a close icon and a confirm button that report presses to one
 * DialogInterface listener as BUTTON_NEGATIVE or BUTTON_POSITIVE. Setup mirrors AppInstallDialog:
 * the constructor inflates the layout, sizes the window, finds the views and binds them, and
 * setClickListener must be called before any press. Neither button dismisses the dialog, so the
 * listener decides whether to close it.
 */
package com.ai.fly.commopt.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.View
import com.ai.fly.commopt.R
import com.ai.fly.view.BiDialog
import com.dralavo.commonutil.util.ClickUtil

class NotificationTipsDialog(private val context: Activity) : BiDialog, View.OnClickListener{


    private val dialog: Dialog

    private lateinit var closeIv: android.widget.ImageView
    private lateinit var notificationOk: android.widget.TextView

    /**
     * Read unconditionally in onClick, so a press before setClickListener throws because this
     * lateinit is unset.
     */
    private lateinit var clickListener: DialogInterface.OnClickListener

    init {
        dialog = Dialog(context, R.style.bi_dialog)
        dialog.setContentView(com.ai.fly.commopt.R.layout.bi_notification_tips_dialog_layout)
        val orientation = context.resources?.configuration?.orientation ?: Configuration.ORIENTATION_LANDSCAPE
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val metrics = DisplayMetrics()
        dialog.window?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val windowParams = dialog.window?.attributes
        // Half the screen width in landscape and 83% in portrait, e.g. 1080 px gives 896 px after
        // truncation.
        windowParams?.width = (metrics.widthPixels * if (isLandscape) .5 else .83).toInt()
        dialog.window?.attributes = windowParams
        dialog.setCanceledOnTouchOutside(false)
        findViews()
        bindClickListeners()
    }

    override fun getDialog(): Dialog = dialog

    private fun bindClickListeners() {
        closeIv.setOnClickListener(this)
        notificationOk.setOnClickListener(this)
    }

    private fun findViews() {
        closeIv = dialog.findViewById(com.ai.fly.commopt.R.id.closeIv)
        notificationOk = dialog.findViewById(com.ai.fly.commopt.R.id.notificationOk)
    }
    override fun onClick(v: View?) {
        // Taps that ClickUtil reports as too fast are dropped; a null view skips the check and
        // matches no branch.
        if (v != null) {
            if (ClickUtil.isFastClick(v)) {
                return
            }
        }
        when (v?.id) {
            com.ai.fly.commopt.R.id.closeIv -> {
                clickListener.onClick(dialog, Dialog.BUTTON_NEGATIVE)
            }
            com.ai.fly.commopt.R.id.notificationOk -> {
                clickListener.onClick(dialog, Dialog.BUTTON_POSITIVE)
            }
        }
    }

    fun setClickListener(clickListener: DialogInterface.OnClickListener): NotificationTipsDialog {
        this.clickListener = clickListener
        return this
    }

    override fun show() {
        // Skipped once the activity is destroyed.
        if (!context.isDestroyed)
            dialog.show()
    }

}
