/*
 * Shows a small dark rounded panel with a spinner and an optional line of text, built in code
 * rather than from a layout. The text can be set before or after the view exists: setLoadingText
 * stores it in loadingText, and onCreateView applies it once the TextView is built. The dismiss
 * listener is told of every dismissal, including one through hide.
 */
package com.yy.bi.videoeditor.widget

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

/**
 * The editor's loading dialog: a spinner over a line of text, not cancelable by the user.
 */
class VeCommonLoadingDialog : VeBaseDialogFragment() {

    interface OnDismissListener {
        fun onDismiss(dialog: VeCommonLoadingDialog)
    }

    /**
     * Kept so that text set before onCreateView, or before the view is rebuilt, still shows once
     * the view exists.
     */
    private var loadingText: String = ""
    private var textView: TextView? = null
    private var dismissListener: OnDismissListener? = null

    fun setLoadingText(text: String) {
        loadingText = text
        textView?.text = text
        // Empty text hides the line entirely, leaving only the spinner.
        textView?.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Shows a progress line such as "40%" in place of the loading text. */
    fun setProgressText(text: String) {
        setLoadingText(text)
    }

    fun setOnDismissListener(listener: OnDismissListener?) {
        dismissListener = listener
    }

    fun showDialog(activity: FragmentActivity, tag: String) {
        show(activity.supportFragmentManager, tag)
    }

    fun hide() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A transparent window background lets only the rounded panel show, not the dialog's own
        // frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val context = inflater.context
        // Pixels per dp; at density 3 this is 3, so the padding is 48 px and the corner radius 24
        // px.
        val dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics)
        val padding = (16 * dp).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(0xCC000000.toInt())
                cornerRadius = 8 * dp
            }
        }
        root.addView(ProgressBar(context))
        textView = TextView(context).apply {
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setPadding(0, padding / 2, 0, 0)
        }
        root.addView(textView)
        setLoadingText(loadingText)
        return root
    }

    override fun onDestroyView() {
        // Cleared with the view, so a later setLoadingText only stores the text and the old view
        // is not held.
        textView = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal handling, whichever way the dialog was closed.
        dismissListener?.onDismiss(this)
    }
}
