/*
 * Shows a non-cancelable, centered dialog with a title, a close button and a retry button. The
 * retry button runs the click action only when the network is available and otherwise shows a
 * no-network toast. Callers set the title, button text and actions through one of the two show
 * methods. bindViews reads those fields once, in onViewCreated, so values changed after that are
 * not displayed. The dismiss action runs on every dismissal. A dismiss request is ignored unless
 * the host activity is at least STARTED.
 */
package com.bi.baseui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.bi.baseui.R
import network.NetworkChecker
import tv.athena.util.RuntimeInfo
import tv.athena.util.toast.ToastHelper

class RetryDialog : DialogFragment() {

    var title = ""

    var btnText = ""

    var clickAction: Runnable? = null

    var dismissAction: Runnable? = null

    /**
     * Set only after a retry with network available, and before dismiss is called, so it is
     * already true when the dismiss action runs.
     */
    var confirmed = false

    var started = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Returns early when the fragment has no dialog, so the wrap-content sizing and the 0.7
        // dim apply only when a dialog exists.
        val dialog = dialog ?: return
        val window = dialog.window
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val params = window?.attributes
        params?.dimAmount = 0.7f
        window?.attributes = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.apply {
                setGravity(Gravity.CENTER)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // requestFeature must precede setting content. That holds here because the
                // fragment's view is attached to the dialog only after onCreateDialog returns.
                requestFeature(Window.FEATURE_NO_TITLE)
            }
            setOnKeyListener(RetryDialogKeyListener(this, this@RetryDialog))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_dialog_retry, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the click action is cleared here, and dismissAction stays set.
        clickAction = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the close button as well as after a successful retry, so it cannot tell them
        // apart without checking confirmed.
        dismissAction?.run()
    }

    override fun onStart() {
        super.onStart()
        // The first start plays the full enter animation. Later starts, such as returning from the
        // background, switch to the exit-only animation so the dialog does not animate in again.
        if (!started) {
            started = true
            dialog?.window?.setWindowAnimations(R.style.DialogAnimation)
        } else {
            dialog?.window?.setWindowAnimations(R.style.DialogAnimationOnlyExit)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        view.findViewById<View>(R.id.btn_close).setOnClickListener { _ ->
            dismiss()
        }

        view.findViewById<TextView>(R.id.title).also {
            it.text = title
        }

        view.findViewById<TextView>(R.id.btn_text).also {
            it.text = btnText
            it.setOnClickListener { _ ->
                if (NetworkChecker.isNetworkAvailable(RuntimeInfo.appContext)
                ) {
                    clickAction?.run()
                    confirmed = true
                    dismiss()
                } else {
                    ToastHelper.show(R.string.no_net)
                }
            }
        }
    }

    fun showWithDismissCallback(fragmentManager: FragmentManager, clickRunnable: Runnable, onCloseAction: Runnable?,
                                title: String, btnText: String, sourceType: Int = 0, currentSid: Int = 0,
                                currentUid: Long = 0, templateId: String = "") {
        clickAction = clickRunnable
        dismissAction = onCloseAction
        this.title = title
        this.btnText = btnText
        // Back presses and outside taps do not cancel the dialog by default, so the buttons are
        // the intended way to close it.
        setCancelable(false)
        try {
            // Any exception from show, for example after the manager has saved state, is caught
            // and dropped, and the dialog does not appear.
            this.show(fragmentManager, TAG)
        } catch (e: Exception) {
        }
    }

    fun showDialog(fragmentManager: FragmentManager, clickRunnable: Runnable,
                                title: String, btnText: String, sourceType: Int = 0, currentSid: Int = 0,
                                currentUid: Long = 0, templateId: String = "") {
        // Unlike showWithDismissCallback, this leaves dismissAction as it was.
        clickAction = clickRunnable
        this.title = title
        this.btnText = btnText
        setCancelable(false)
        try {
            this.show(fragmentManager, TAG)
        } catch (e: Exception) {
        }
    }

    /**
     * 保证状态正常时dismiss
     */
    override fun dismiss() {
        val state = this.activity?.lifecycle?.currentState
        // If the activity is gone or below STARTED, the call does nothing and the dialog remains.
        if (state?.isAtLeast(Lifecycle.State.STARTED) == true) {
            super.dismiss()
        }
    }

    companion object {
        private const val TAG = "RetryDialog"
    }

}
