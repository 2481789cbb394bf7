package com.ai.fly.commopt

import android.app.Activity

/** Common operations the main screen sets up and the editor's lock dialogs use. */
interface CommOptExtService {

    /** Called once by the main screen when it starts. */
    fun init(activity: Activity)

    /** Shows the "comment to unlock" dialog of the material [biId]. */
    fun showCommentLockDialog(activity: Activity?, biId: String?)
}
