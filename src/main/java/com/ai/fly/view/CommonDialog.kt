/*
 * Wraps an AlertDialog that shows a message with cancel and confirm buttons. The dialog is built
 * on the first call to getDialog, which show, isShowing and dismissDialog all go through. Message
 * and button texts therefore must be set before that first call, while the listener is read when a
 * button is pressed.
 */
package com.ai.fly.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * A message with a cancel and a confirm button; the button listener hears which = 0 for cancel and
 * 1 for confirm.
 */
class CommonDialog(private val context: Context) : BiDialog {

    /**
     * Captured when the dialog is built, so a later change does not reach the shown dialog.
     */
    private var message: CharSequence? = null
    private var cancelText: CharSequence? = null
    private var confirmText: CharSequence? = null
    /**
     * Read at click time, so it can be set or replaced after the dialog is built.
     */
    private var listener: ((DialogInterface, Int) -> Unit)? = null

    /**
     * For example, calling setMessageText after show() changes the field but not the text on
     * screen.
     */
    private val dialog: AlertDialog by lazy {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setNegativeButton(cancelText) { d, _ -> listener?.invoke(d, 0) }
            .setPositiveButton(confirmText) { d, _ -> listener?.invoke(d, 1) }
            .create()
    }

    /**
     * The first call builds the dialog.
     */
    override fun getDialog(): Dialog = dialog

    fun setMessageText(@StringRes resId: Int) {
        message = context.getString(resId)
    }

    fun setCancelText(@StringRes resId: Int) {
        cancelText = context.getString(resId)
    }

    fun setConfirmText(@StringRes resId: Int) {
        confirmText = context.getString(resId)
    }

    /**
     * The second argument is 0 for cancel and 1 for confirm.
     */
    fun setOnButtonClickListener(listener: (DialogInterface, Int) -> Unit) {
        this.listener = listener
    }
}
