package com.ai.fly.biz.base

import android.app.ProgressDialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.ai.fly.R
import com.ai.fly.common.permission.PermissionBaseFragment
import loading.LoadingOverlay
import loading.LoadingView

/**
 * Base of the app's fragments: a [PermissionBaseFragment] whose loading view is the common overlay of its activity.
 */
abstract class BizBaseFragment : PermissionBaseFragment() {
    override fun createLoadingView(): LoadingView = LoadingOverlay(requireActivity())

    private var progressDialog: ProgressDialog? = null

    /** A cancelable dialog with [text]; while it shows, another call only changes the text and listener. */
    fun showProgressDialog(text: String?, cancelListener: DialogInterface.OnCancelListener?) {
        val dialog = progressDialog ?: ProgressDialog(requireContext()).also { progressDialog = it }
        dialog.setMessage(text)
        dialog.setOnCancelListener(cancelListener)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    /** [message] with a retry and a cancel button. */
    fun showRetryDialog(message: String?, retryListener: DialogInterface.OnClickListener?,
                        cancelListener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(R.string.retry, retryListener)
            .setNegativeButton(R.string.cancel, cancelListener)
            .show()
    }
}
