/*
 * Implements HostBridge for rewarded ads by delegating each call to the shared RewardAdManager;
 * presenting an ad also reports its id to AdTracker, and release does nothing.
 */
package app.ads

import adtrack.AdTracker
import android.app.Activity
import app.host.ActionCallback
import app.host.HostBridge
import com.dralavo.toponads.util.RewardAdManager

class RewardAdServiceImpl : HostBridge {

    override fun requestAuthorization(
        activity: Activity?,
        adId: String?,
        onReward: ((Boolean) -> Unit)?,
        onLoadFailed: (() -> Unit)?,
        onDismiss: (() -> Unit)?
    ) {
        // The three callbacks are passed through unchanged, so the manager decides when reward,
        // load-failure and dismiss fire; any of them may be null.
        RewardAdManager.instance.requestAuthorization(
            activity,
            adId,
            onReward,
            onLoadFailed,
            onDismiss
        )
    }

    override fun isSupported(adId: String): Boolean {
        return RewardAdManager.instance.isSupported(adId)
    }

    override fun open(activity: Activity?, adId: String?) {
        RewardAdManager.instance.open(activity, adId)
    }

    override fun present(activity: Activity?, adId: String, callback: ActionCallback?) {
        RewardAdManager.instance.present(activity, adId, callback)
        // Reported after present returns, on every present call.
        AdTracker.instance.report(adId)
    }

    override fun release() {
    }
}
