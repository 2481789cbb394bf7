// Stand-in for ImmersionBar 2.x (package com.gyf.barlibrary), which no registry serves. It hands each
// call on to ImmersionBar 3.x (com.gyf.immersionbar), which is served and does the work.
package com.gyf.barlibrary

import android.app.Activity

class ImmersionBar private constructor(private val bar: com.gyf.immersionbar.ImmersionBar) {

    fun transparentStatusBar() = apply { bar.transparentStatusBar() }

    fun transparentBar() = apply { bar.transparentBar() }

    fun statusBarColor(colorRes: Int) = apply { bar.statusBarColor(colorRes) }

    fun statusBarDarkFont(isDarkFont: Boolean) = apply { bar.statusBarDarkFont(isDarkFont) }

    fun statusBarDarkFont(isDarkFont: Boolean, statusAlpha: Float) = apply { bar.statusBarDarkFont(isDarkFont, statusAlpha) }

    fun flymeOSStatusBarFontColor(colorRes: Int) = apply { bar.flymeOSStatusBarFontColor(colorRes) }

    fun fitsSystemWindows(fits: Boolean) = apply { bar.fitsSystemWindows(fits) }

    fun keyboardEnable(enable: Boolean) = apply { bar.keyboardEnable(enable) }

    fun hideBar(barHide: BarHide) = apply { bar.hideBar(com.gyf.immersionbar.BarHide.valueOf(barHide.name)) }

    fun setOnKeyboardListener(listener: OnKeyboardListener) = apply {
        bar.setOnKeyboardListener { isPopup, keyboardHeight -> listener.onKeyboardChange(isPopup, keyboardHeight) }
    }

    fun init() {
        bar.init()
    }

    /** ImmersionBar 3 releases an activity's bar itself when the activity is destroyed. */
    fun destroy() {}

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(com.gyf.immersionbar.ImmersionBar.with(activity))
    }
}

enum class BarHide { FLAG_HIDE_BAR }

fun interface OnKeyboardListener {
    fun onKeyboardChange(isPopup: Boolean, keyboardHeight: Int)
}
