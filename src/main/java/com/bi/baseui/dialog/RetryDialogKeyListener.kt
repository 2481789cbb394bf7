package com.bi.baseui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.view.KeyEvent

/**
 * The retry dialog is not cancelable, so the back key is handled here: releasing it closes the
 * dialog through the fragment, which runs its dismiss action.
 */
class RetryDialogKeyListener(private val dialog: Dialog, private val fragment: RetryDialog) :
    DialogInterface.OnKeyListener {

    override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        if (event?.action == KeyEvent.ACTION_UP && dialog.isShowing) {
            fragment.dismiss()
        }
        return true
    }
}
