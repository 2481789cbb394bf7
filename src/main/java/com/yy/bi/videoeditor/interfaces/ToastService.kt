/*
 * Shows a toast from either a plain string or a string resource.
 */
package com.yy.bi.videoeditor.interfaces

import androidx.annotation.StringRes

interface ToastService {
    fun showToast(text: String?)

    fun showToast(@StringRes resId: Int)
}
