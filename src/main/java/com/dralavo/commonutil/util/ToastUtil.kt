package com.dralavo.commonutil.util

import android.view.Gravity
import android.widget.Toast
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.thread.ThreadUtils

/**
 * Short toasts from any thread; an Int argument is a string resource id.
 */
object ToastUtil {

    private fun toast(text: CharSequence?, center: Boolean = false) {
        ThreadUtils.runOnMainThread {
            val toast = Toast.makeText(RuntimeContext.getApplicationContext(), text, Toast.LENGTH_SHORT)
            if (center) toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    private fun text(resId: Int): String = RuntimeContext.getContext().getString(resId)

    @JvmStatic
    fun show(resId: Int) = toast(text(resId))

    @JvmStatic
    fun show(msg: String?) = toast(msg)

    @JvmStatic
    fun showShort(resId: Int) = toast(text(resId))

    @JvmStatic
    fun showRes(resId: Int) = toast(text(resId))

    @JvmStatic
    fun showToast(resId: Int) = toast(text(resId))

    @JvmStatic
    fun showToast(msg: String?) = toast(msg)

    @JvmStatic
    fun showText(msg: String?) = toast(msg)

    @JvmStatic
    fun showTextToast(msg: String?) = toast(msg)

    @JvmStatic
    fun showToastText(msg: String?) = toast(msg)

    @JvmStatic
    fun showToastMessage(msg: String?) = toast(msg)

    @JvmStatic
    fun showCenterToast(resId: Int) = toast(text(resId), center = true)

    @JvmStatic
    fun showTip(resId: Int) = toast(text(resId))

    @JvmStatic
    fun showInfo(resId: Int) = toast(text(resId))

    @JvmStatic
    fun showSuccess(resId: Int) = toast(text(resId))

    @JvmStatic
    fun showSuccess(msg: String?) = toast(msg)

    @JvmStatic
    fun showSuccessToast(resId: Int) = toast(text(resId))

    @JvmStatic
    fun showWarning(msg: String?) = toast(msg)

    @JvmStatic
    fun showError(resId: Int) = toast(text(resId))

    @JvmStatic
    fun showFail(resId: Int) = toast(text(resId))

    @JvmStatic
    fun showFail(msg: String?) = toast(msg)
}
