package com.bi.baseui.utils

import com.dralavo.commonutil.util.ToastUtil

/**
 * Short toasts, shown through [ToastUtil]; an Int argument is a string resource id.
 */
object ToastUtils {

    @JvmStatic
    fun show(resId: Int) = ToastUtil.show(resId)

    @JvmStatic
    fun show(msg: String?) = ToastUtil.show(msg)

    @JvmStatic
    fun showToast(msg: String?) = ToastUtil.show(msg)

    @JvmStatic
    fun showToastById(resId: Int) = ToastUtil.show(resId)

    @JvmStatic
    fun showMessage(msg: String?) = ToastUtil.show(msg)

    @JvmStatic
    fun showMessageRes(resId: Int) = ToastUtil.show(resId)
}
