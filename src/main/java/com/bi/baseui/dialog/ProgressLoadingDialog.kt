package com.bi.baseui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.bi.baseui.R
import com.bi.baseui.basecomponent.BaseDialogFragment

/**
 * A loading dialog with a text and either a spinner (indeterminate) or a bar that shows
 * [setProgress], made with [Builder].
 */
class ProgressLoadingDialog : BaseDialogFragment() {

    private var settings = Builder()
    private var progress = 0f
    private var listener: DialogListener? = null
    private var progressBar: ProgressBar? = null
    private var spinner: ProgressBar? = null
    private var textView: TextView? = null

    interface DialogListener {
        fun onCancel()
        fun onDismiss()
    }

    fun setDialogListener(listener: DialogListener?) {
        this.listener = listener
    }

    /** progress: 0 to 1. */
    fun setProgress(progress: Float) {
        this.progress = progress
        progressBar?.progress = (progress * PROGRESS_MAX).toInt()
    }

    fun setText(text: String?) {
        settings.text = text
        textView?.text = text
    }

    fun hide() {
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_progress_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        spinner = view.findViewById(R.id.progress_loading_spinner)
        progressBar = view.findViewById(R.id.progress_loading_bar)
        textView = view.findViewById(R.id.progress_loading_text)
        spinner?.visibility = if (settings.indeterminate) View.VISIBLE else View.GONE
        progressBar?.visibility = if (settings.indeterminate) View.GONE else View.VISIBLE
        progressBar?.max = PROGRESS_MAX
        progressBar?.progress = (progress * PROGRESS_MAX).toInt()
        textView?.text = settings.text
        isCancelable = settings.cancelable
        dialog?.setCanceledOnTouchOutside(settings.cancelable && settings.canceledOnTouchOutside)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        if (settings.width > 0 || settings.height > 0) {
            val params = window.attributes
            if (settings.width > 0) params.width = settings.width
            if (settings.height > 0) params.height = settings.height
            window.attributes = params
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    class Builder {
        internal var width = 0
        internal var height = 0
        internal var text: String? = null
        internal var indeterminate = false
        internal var canceledOnTouchOutside = true
        internal var cancelable = true

        /** Window width in pixels; 0 keeps the layout's own size. */
        fun width(width: Int) = apply { this.width = width }

        fun height(height: Int) = apply { this.height = height }

        fun text(text: String?) = apply { this.text = text }

        /** true: a spinner instead of the progress bar. */
        fun indeterminate(indeterminate: Boolean) = apply { this.indeterminate = indeterminate }

        fun canceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun build(): ProgressLoadingDialog = ProgressLoadingDialog().also { it.settings = this }
    }

    companion object {
        private const val PROGRESS_MAX = 100
    }
}
