/*
 * Tracks whether the navigation bar is shown and tells a listener its bottom inset.
 * observeWindowInsets measures the bar height once, then on API 20 and later installs a one-shot
 * insets listener on the decor view. onApplyInsets records the state in navBarHidden, notifies the
 * listener and removes itself. Below API 20 the state comes from comparing display sizes instead.
 * isNavBarHidden returns the last recorded value, which stays false until one of these paths has
 * run.
 */
package com.ai.fly.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.WindowInsets

object NavigationBarUtil {

    /**
     * 是否隐藏了虚拟按键
     */
    private var navBarHidden = false

    interface OnInsetsChangedListener {
        fun onInsetsChanged(hidden: Boolean, navHeight: Int)
    }

    @SuppressLint("NewApi")
    fun observeWindowInsets(activity: Activity?, listener: OnInsetsChangedListener?) {
        if (activity == null) {
            return
        }

        val navHeight = getNavBarHeight(activity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            activity.window.decorView.setOnApplyWindowInsetsListener { v: View, insets: WindowInsets ->
                onApplyInsets(navHeight, listener, activity, v, insets)
            }
        } else {
            navBarHidden = checkNavBarBySize(activity)
        }
    }

    @SuppressLint("NewApi")
    private fun onApplyInsets(
        navHeight: Int, listener: OnInsetsChangedListener?, activity: Activity,
        v: View, insets: WindowInsets
    ): WindowInsets {

        val systemInsetBottom = insets.systemWindowInsetBottom
        // A bottom inset of 0 is read as hidden; any other value reads as shown.
        navBarHidden = systemInsetBottom == 0
        // Notifies only when the inset fits within the bar height. With navHeight 126, an inset of
        // 126 reports shown and 0 reports hidden. An inset of 800 updates navBarHidden but calls
        // nothing.
        listener?.takeIf { systemInsetBottom <= navHeight }
            ?.onInsetsChanged(navBarHidden, systemInsetBottom)
        // Removing the listener limits this to the first insets pass; handing the insets on to the
        // view keeps its default handling.
        activity.window.decorView.setOnApplyWindowInsetsListener(null)
        return v.onApplyWindowInsets(insets)
    }

    /**
     * 获取导航栏高度
     */
    private fun getNavBarHeight(activity: Activity): Int {
        // When the checks below find no bar, the height is 0, so only a zero inset will then reach
        // the listener.
        return if (hasNavigationBar(activity)) {
            val resourceId = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            activity.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    /**
     * 根据系统资源 config_showNavigationBar 和 qemu.hw.mainkeys 属性判断是否有导航栏
     */
    @SuppressLint("PrivateApi", "ObsoleteSdkInt")
    fun hasNavigationBar(activity: Context): Boolean {
        val id: Int = activity.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        // An id of 0 means the resource was not found, which counts as no bar.
        var hasNavBar = id > 0 && activity.resources.getBoolean(id)
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val m = systemPropertiesClass.getMethod("get", String::class.java)
            // The system property overrides the resource: "1" forces no bar, "0" forces a bar, and
            // anything else keeps the resource value. A reflection failure also keeps the resource
            // value.
            val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
            if ("1" == navBarOverride) {
                hasNavBar = false
            } else if ("0" == navBarOverride) {
                hasNavBar = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hasNavBar
    }

    /**
     * 导航栏是否隐藏
     */
    fun isNavBarHidden(): Boolean {
        return navBarHidden
    }

    /**
     * 通过 [WindowManager] 中的 Display 获取真实高度之后与应用高度判断，仅作为 sdk 低于 20 时 WindowInsets 的替代方案
     */
    @SuppressLint("ObsoleteSdkInt")
    fun checkNavBarBySize(activity: Activity): Boolean {
        val display = (activity.windowManager).defaultDisplay
        val usableSize = Point()
        val realSize = Point()
        display.getSize(usableSize)
        display.getRealSize(realSize)
        // True when the real and usable heights differ, e.g. 2340 real against 2214 usable.
        return realSize.y != usableSize.y
    }
}
