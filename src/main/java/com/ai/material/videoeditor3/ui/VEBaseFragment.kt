/*
 * Base fragment that gives subclasses main-thread posting, a queue of actions held until the
 * fragment is resumed, a reusable loading dialog and toast helpers. appContext is set in onAttach.
 * runWhenResume fills the queue, onResume drains it in order, and onDestroy throws away whatever
 * is left.
 */
package com.ai.material.videoeditor3.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.widget.VeCommonLoadingDialog

open class VEBaseFragment : Fragment() {

    /**
     * Created on first use; it is bound to the main looper, so posted actions run on the UI thread
     * from any caller.
     */
    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * FIFO queue filled by runWhenResume and emptied in onResume.
     */
    private val runnableList by lazy {
        arrayListOf<Runnable>()
    }

    var progressDialog: VeCommonLoadingDialog? = null

    /**
     * Reading this before onAttach throws UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context.applicationContext
    }

    fun hideProgressDialog() {
        val activity = activity ?: return
        if (activity.isFinishing || isDetached) return

        // The dialog is hidden rather than dismissed, so the same instance can be shown again.
        progressDialog?.takeIf {
            it.isShowing()
        }?.hide()
    }

    fun showToast(textId: Int, vararg args: Any) {
        ServiceLocator.getInstance().getToastService()
            .showToast(
                appContext.getString(textId, *args)
            )
    }

    /**
     * String.format uses the default locale.
     */
    fun showToast(format: String, vararg args: Any) {
        ServiceLocator.getInstance().getToastService().showToast(String.format(format, *args))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queued actions that have not run yet are dropped and never run.
        runnableList.clear()
    }

    override fun onResume() {
        super.onResume()

        while (runnableList.isNotEmpty()) {
            // removeAt(0) runs the actions in the order they were queued.
            runnableList.removeAt(0).run()
        }
    }

    fun runOnUiThread(action: Runnable, delayMills: Long = 0) {
        // A zero or negative delay posts the action at once.
        if (delayMills <= 0) {
            handler.post(action)
        } else {
            handler.postDelayed(action, delayMills)
        }
    }

    // Runs now if resumed, otherwise queues the runnable until the next onResume.
    fun runWhenResume(runnable: Runnable) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            runnable.run()
        } else if (lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
            runnableList.add(runnable)
        }
    }

    fun showProgressDialog(text: String? = null, dismissListener: DismissListener? = null) {
        val activity = activity ?: return
        if (activity.isFinishing || isDetached) return

        // The dialog is created once; its listener and text are reset on every call, so the latest
        // caller's dismiss listener wins.
        if (progressDialog == null) {
            progressDialog = VeCommonLoadingDialog()
            progressDialog?.setLoadingText(text ?: "")
        }
        progressDialog?.setOnDismissListener(ProgressDismissListener(dismissListener))
        progressDialog?.setLoadingText(text ?: "")
        progressDialog?.showDialog(activity, "loading progress")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adapts the dialog's callback to DismissListener; a null listener makes dismissal a no-op.
     */
    class ProgressDismissListener(val dismissListener: DismissListener?) :
        VeCommonLoadingDialog.OnDismissListener {
        override fun onDismiss(dialog: VeCommonLoadingDialog) {
            dismissListener?.onDismiss()
        }

    }

    interface DismissListener {
        fun onDismiss()
    }

}
