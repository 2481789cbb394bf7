/*
 * Supplies the default dialogs: progress dialogs wrap the platform ProgressDialog, and message
 * dialogs use the AlertDialog built by DialogFactory's default showDialog.
 */
package com.dralavo.davinci

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface

/**
 * 默认的对话框工厂类
 */
class DefaultDialogFactory : DialogFactory {

    override fun createDialog(activity: Activity): DialogFactory.ProgressDialog {
        return ProgressDialogWrapper(activity)
    }

    override fun showDialog(
        activity: Activity,
        title: String?,
        message: String?,
        positiveText: String,
        positiveListener: (DialogInterface, Int) -> Unit,
        negativeText: String?,
        negativeListener: ((DialogInterface, Int) -> Unit)?,
        listener: DialogInterface.OnCancelListener?
    ) {
        // Delegates unchanged to the interface's default implementation.
        super.showDialog(
            activity,
            title,
            message,
            positiveText,
            positiveListener,
            negativeText,
            negativeListener,
            listener
        );
    }

    class ProgressDialogWrapper(val activity: Activity) : DialogFactory.ProgressDialog {

        /**
         * Created on the first show and reused afterwards, so repeated show calls update one
         * dialog rather than stacking new ones.
         */
        private var progressDialog: ProgressDialog? = null

        override fun show(
            message: String?,
            progress: Int,
            listener: DialogInterface.OnCancelListener?
        ) {

            if (progressDialog == null) {
                progressDialog = ProgressDialog(activity)
            }

            progressDialog?.let {
                it.setMessage(message)
                // The cancel listener is replaced on each show, and passing null clears the
                // previous one.
                it.setOnCancelListener(listener)
                it.show()
            }
        }

        override fun dismiss() {
            // Does nothing if show was never called.
            progressDialog?.dismiss()
        }
    }
}
