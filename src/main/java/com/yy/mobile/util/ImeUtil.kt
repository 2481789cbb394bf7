package com.yy.mobile.util

import android.content.Context
import android.os.ResultReceiver
import android.view.View
import android.view.inputmethod.InputMethodManager

object ImeUtil {

    private fun imm(context: Context) = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    @JvmStatic
    fun isImeActive(context: Context): Boolean = imm(context).isActive

    /** Hides the keyboard of [view]'s window; [receiver] gets the InputMethodManager result code. */
    @JvmStatic
    fun hideIME(context: Context, view: View, receiver: ResultReceiver?) {
        imm(context).hideSoftInputFromWindow(view.windowToken, 0, receiver)
    }

    /** Shows the keyboard for [view]; [flags] are InputMethodManager.showSoftInput flags. */
    @JvmStatic
    fun showIME(context: Context, view: View, flags: Int) {
        view.requestFocus()
        imm(context).showSoftInput(view, flags)
    }
}
