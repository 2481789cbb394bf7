package com.ai.fly.commopt

import android.app.Activity
import android.content.DialogInterface
import w.AppInstallLockModel

/** Common operations the main screen sets up and the editor's lock dialogs use. */
interface CommOptExtService {

    /** Called once by the main screen when it starts. */
    fun init(activity: Activity)

    /** Shows the "comment to unlock" dialog of the material [biId]. */
    fun showCommentLockDialog(activity: Activity?, biId: String?)

    /**
     * Shows the "install the app to unlock" dialog for [model]; [listener] gets the button pressed
     * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    fun showAppInstallLockDialog(activity: Activity?, model: AppInstallLockModel, listener: DialogInterface.OnClickListener?)
}
