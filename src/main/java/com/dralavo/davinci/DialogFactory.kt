/*
 * Abstracts how progress and message dialogs are shown, so DavinciOption.dialogFactory can swap
 * them. showDialog has a default that builds an AlertDialog, so an implementer only has to provide
 * createDialog and its ProgressDialog.
 */
package com.dralavo.davinci

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

interface DialogFactory {


    interface ProgressDialog {

        fun show(
            message: String?,
            progress: Int,
            listener: DialogInterface.OnCancelListener? = null
        )

        fun dismiss()
    }


    fun createDialog(activity: Activity): ProgressDialog

    /**
     * 显示对话框
     */
    fun showDialog(
        activity: Activity,
        title: String? = null,
        message: String? = null,
        positiveText: String,
        positiveListener: (DialogInterface, Int) -> Unit,
        negativeText: String? = null,
        negativeListener: ((DialogInterface, Int) -> Unit)? = null,
        listener: DialogInterface.OnCancelListener? = null
    ) {
        // A finishing activity can no longer host a dialog, so nothing is shown.
        if (activity.isFinishing) return
        val builder = AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, DialogInterface.OnClickListener(positiveListener));

        title?.let {
            builder.setTitle(title);
        }

        negativeText?.let {
            // A null negativeListener still gives a button, which just dismisses the dialog.
            val clickListener = negativeListener?.let {
                DialogInterface.OnClickListener(it)
            }
            builder.setNegativeButton(negativeText, clickListener);
        }

        listener?.let {
            builder.setOnCancelListener(listener);
        }
        // Errors from showing, such as a window token that is no longer valid, are swallowed so
        // the caller never sees them.
        try {
            builder.create().show();
        } catch (e: Exception) {
            //ignore some exceptions
        }
    }
}
