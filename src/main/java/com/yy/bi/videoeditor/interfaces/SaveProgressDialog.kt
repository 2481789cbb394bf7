package com.yy.bi.videoeditor.interfaces

import android.view.View
import androidx.annotation.StringRes

/**
 * The progress dialog shown while the edited video is saved.
 */
interface SaveProgressDialog {
    fun show()

    fun dismiss()

    fun isShowing(): Boolean

    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean)

    fun setOnCancelListener(listener: View.OnClickListener)

    fun setProgress(progress: Int)

    fun setShowCloseBtnDelay(seconds: Int)

    fun setMessage(@StringRes resId: Int)
}
