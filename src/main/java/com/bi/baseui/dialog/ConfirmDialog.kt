package com.bi.baseui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bi.baseui.R
import com.bi.baseui.basecomponent.BaseDialogFragment

/**
 * A question with a cancel and a confirm button, made with [Builder]. Either button closes it; so
 * does the back key, which counts as cancel.
 */
class ConfirmDialog : BaseDialogFragment() {

    private var settings = Builder()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog restored by the system has lost its builder and listeners, so it is closed.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        view.findViewById<TextView>(R.id.confirm_dialog_title).text = settings.title
        view.findViewById<TextView>(R.id.confirm_dialog_cancel).apply {
            settings.cancelText?.let { text = it }
            setOnClickListener {
                settings.cancelListener?.onCancel()
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.confirm_dialog_confirm).apply {
            settings.confirmText?.let { text = it }
            setOnClickListener {
                settings.confirmListener?.onConfirm()
                dismiss()
            }
        }
        dialog?.setCanceledOnTouchOutside(settings.canceledOnTouchOutside)
    }

    override fun onStart() {
        super.onStart()
        if (settings.showFullScreen) {
            dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        settings.cancelListener?.onCancel()
    }

    fun show(activity: FragmentActivity) {
        show(activity.supportFragmentManager, TAG)
    }

    /** Like [show], but does nothing for an activity that is finishing or gone. */
    fun showDialog(activity: FragmentActivity) {
        if (activity.isFinishing || activity.isDestroyed) return
        show(activity)
    }

    class Builder {
        internal var title: String? = null
        internal var cancelText: String? = null
        internal var confirmText: String? = null
        internal var confirmListener: ConfirmListener? = null
        internal var cancelListener: CancelListener? = null
        internal var canceledOnTouchOutside = true
        internal var showFullScreen = false

        fun title(title: String?) = apply { this.title = title }

        fun cancelText(cancelText: String?) = apply { this.cancelText = cancelText }

        fun confirmText(confirmText: String?) = apply { this.confirmText = confirmText }

        fun confirmListener(listener: ConfirmListener?) = apply { confirmListener = listener }

        fun cancelListener(listener: CancelListener?) = apply { cancelListener = listener }

        fun canceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

        /** Keeps the status bar hidden while the dialog shows, for screens that run full screen. */
        fun showFullScreen(fullScreen: Boolean) = apply { showFullScreen = fullScreen }

        fun build(): ConfirmDialog = ConfirmDialog().also { it.settings = this }

        interface ConfirmListener {
            fun onConfirm()
        }

        interface CancelListener {
            fun onCancel()
        }
    }

    companion object {
        private const val TAG = "ConfirmDialog"
    }
}
