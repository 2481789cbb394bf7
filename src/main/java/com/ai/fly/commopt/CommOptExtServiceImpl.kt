package com.ai.fly.commopt

import com.obdelia.webview.api.IWebViewService
import com.ai.fly.holi.HoliJsApiModule
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import com.ai.fly.commopt.view.NotificationTipsDialog
import com.ai.fly.utils.MaterialAdUtils
import com.bi.baseui.dialog.ConfirmDialog
import com.dralavo.commonutil.util.PackageUtil
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.webview.WebViewService
import event.MaterialUnlockEvent
import model.ActionInfo
import org.greenrobot.eventbus.EventBus
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import w.AppInstallLockModel

/**
 * CommOptExtService: the tip to turn notifications on at the main screen's start; the editor's
 * comment and app-install lock dialogs.
 */
@ServiceRegister(serviceInterface = CommOptExtService::class)
class CommOptExtServiceImpl : CommOptExtService {

    override fun init(activity: Activity) {
        showNotificationTipsIfNeeded(activity)
        // The festival pages' share and download calls (the JS module nothing else registers).
        Axis.getService(IWebViewService::class.java)?.addJsApiModule(HoliJsApiModule())
    }

    /**
     * Before Android 13 notifications have no runtime permission for the main screen to ask: when
     * they are off the tip is shown, at most once, as the main screen's permission tip is, and its
     * button opens the app's notification settings.
     */
    private fun showNotificationTipsIfNeeded(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            || NotificationManagerCompat.from(activity).areNotificationsEnabled()
            || PrefUtils.getBoolean(R.string.pref_key_show_notify_tip, false)) {
            return
        }
        NotificationTipsDialog(activity).setClickListener(DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                activity.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName))
            }
            dialog.dismiss()
        }).show()
        PrefUtils.putBoolean(R.string.pref_key_show_notify_tip, true)
    }

    /**
     * Asks for a comment on the app's Google Play page; going there opens the material's comment
     * lock, and the editor hears of it through MaterialUnlockEvent.
     */
    override fun showCommentLockDialog(activity: Activity?, biId: String?) {
        val host = activity as? FragmentActivity ?: return
        if (biId.isNullOrEmpty()) return
        ConfirmDialog.Builder()
            .title(host.getString(R.string.commopt_comment_lock_title))
            .cancelText(host.getString(R.string.cancel))
            .confirmText(host.getString(R.string.commopt_comment_lock_ok))
            .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                override fun onConfirm() {
                    Axis.getService(WebViewService::class.java)
                        ?.gotoBrowser(host, PLAY_DETAILS_URL + host.packageName)
                    MaterialAdUtils.unlockComment(biId)
                    EventBus.getDefault().post(MaterialUnlockEvent(biId))
                }
            })
            .build().show(host)
    }

    /**
     * The app-install lock: while the app of [model] is not installed, a dialog with its icon, title
     * and text offers its download page (WebActionDialog); an installed app shows nothing.
     */
    override fun showAppInstallLockDialog(activity: Activity?, model: AppInstallLockModel, listener: DialogInterface.OnClickListener?) {
        if (activity == null || isInstalled(model.packageName)) return
        WebActionDialog(activity, ActionInfo(model.title, model.desc, model.icon, model.url), listener).show()
    }

    private fun isInstalled(packageName: String?): Boolean =
        !packageName.isNullOrEmpty() && PackageUtil.isAppInstalled(packageName, 0)

    companion object {
        private const val PLAY_DETAILS_URL = "https://play.google.com/store/apps/details?id="
    }
}
