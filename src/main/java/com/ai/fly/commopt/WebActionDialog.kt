/*
 * Shows an AppInstallDialog filled from an ActionInfo and, on the positive button, opens the info
 * URL through Router with an added action parameter, then dismisses. Every press is then passed to
 * the optional outer listener.
 */
package com.ai.fly.commopt

import android.app.Activity
import android.content.DialogInterface
import com.ai.fly.commopt.view.AppInstallDialog
import com.dralavo.router.Router
import java.lang.ref.WeakReference
import model.ActionInfo

/**
 * WebAction弹窗
 */
class WebActionDialog(activity: Activity, private val info: ActionInfo?, private val listener: DialogInterface.OnClickListener?) {

    /**
     * Held weakly so this wrapper does not keep the activity alive.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    private lateinit var dialog: AppInstallDialog

    private fun onPositiveClick(di: DialogInterface, i: Int) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            // The action parameter is joined with & when the URL already has a query and with ?
            // otherwise, e.g. "page" becomes "page?action=web/exweb" and "page?x=1" becomes
            // "page?x=1&action=web/exweb".
            var url = info?.url + "&action=web/exweb"
            if (info?.url != null && !info.url.contains("?", true)) {
                url = info.url + "?action=web/exweb"
            }
            // The activity may already be collected, in which case nothing is opened.
            activityRef.get()?.let { Router.open(it, url) }
            di.dismiss()
        }
        listener?.onClick(di, i)
    }

    fun show() {
        activityRef.get()?.let { activity ->
            dialog = AppInstallDialog(activity)
                    .setTitle(info?.title)
                    .setDescription(info?.desc)
                    .setIconUrl(info?.iconUrl)
                    .setClickListener(DialogInterface.OnClickListener { dialog, which -> this@WebActionDialog.onPositiveClick(dialog!!, which) })
            dialog.show()
        }
    }
}
