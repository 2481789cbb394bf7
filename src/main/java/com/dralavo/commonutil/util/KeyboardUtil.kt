package com.dralavo.commonutil.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {

    /** Hides the soft keyboard shown for [activity]'s window. */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideSoftKeyboard(activity: Activity) = hideKeyboard(activity)

    @JvmStatic
    fun addKeyboardVisibilityListener(root: View, listener: KeyboardVisibilityListener) {
        root.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    @JvmStatic
    fun removeKeyboardVisibilityListener(root: View, listener: KeyboardVisibilityListener) {
        root.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    @JvmStatic
    fun registerListener(root: View, listener: KeyboardVisibilityListener?) {
        if (listener != null) addKeyboardVisibilityListener(root, listener)
    }

    @JvmStatic
    fun unregisterListener(root: View, listener: KeyboardVisibilityListener) = removeKeyboardVisibilityListener(root, listener)
}
