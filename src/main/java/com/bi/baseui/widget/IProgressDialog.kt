package com.bi.baseui.widget

/** A progress dialog that a screen shows while a job runs and dismisses when it ends. */
interface IProgressDialog {
    fun show()

    fun dismiss()
}
