/*
 * Gates an action, named by a pending type string, behind an ad. After throttling, a click runs
 * performAction directly when the input bean needs no ad, or needs one only once and adWatched is
 * set; otherwise a WatchAdsDialog (when shouldShowAds) or the tracker's interceptor comes first.
 * If the interceptor claims the view, the action waits until onResume sets adWatched and replays
 * the stored pendingType; onPause clears the flag.
 */
package ads

import interceptor.InputInterceptor as InputTracker
import adflow.PausableAction
import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.utils.ClickThrottle
import com.yy.bi.videoeditor.utils.LegacyShareUtils
import com.yy.bi.videoeditor.widget.WatchAdsDialog

/**
 * @see WatchAdsDialog.setBtnClickListener
 * @see .pendingType
 */
abstract class WatchAdsActionBase : PausableAction() {

    private var adWatched = false

    fun getAdWatched(): Boolean {
        return adWatched
    }

    fun reportInput(inputBean: InputBean) {
        getTracker()?.onBeanUpdated(inputBean)
    }

    open fun getTracker(): InputTracker? {
        return ServiceLocator.getInstance().getInputInterceptor()
    }

    /**
     * pendingType is stored before the throttle check, so even a dropped click replaces the type
     * that onResume will replay.
     */
    fun onWatchAdsClick(view: View, pendingType: String) {
        this.pendingType = pendingType
        if (ClickThrottle.isFastClick(500L)) return
        if (LegacyShareUtils.requiresAd(getInputBean())) {
            if (LegacyShareUtils.requiresAdEveryTime(getInputBean())) {
                // 显示广告
                showAdsOrProceed(view, pendingType)
            } else {
                if (getAdWatched()) {
                    // 广告已经看过
                    performAction(pendingType)
                } else {
                    // 广告还没有看过
                    showAdsOrProceed(view, pendingType)
                }
            }
        } else {
            performAction(pendingType)
        }
    }

    abstract fun getInputBean(): InputBean?

    open fun onDialogCancelled() {}

    abstract fun shouldShowAds(): Boolean;

    /**
     * The dialog is created once and reused, but the listener is set again on every call so the
     * buttons act on this call's view and pendingType. The positive button goes through
     * proceedWithoutAds, which can still hand the click to the interceptor.
     */
    fun showAdsOrProceed(view: View, pendingType: String) {
        if (shouldShowAds()) {
            if (adsDialog == null) {
                adsDialog = WatchAdsDialog(getContext())
            }
            adsDialog!!.setBtnClickListener(DialogInterface.OnClickListener { _: DialogInterface?, which: Int ->
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        onDialogCancelled()
                        adsDialog?.dismiss()
                    }
                    DialogInterface.BUTTON_POSITIVE -> {
                        proceedWithoutAds(view, pendingType)
                        adsDialog?.dismiss()
                    }
                }
            })
            adsDialog?.show()
        } else {
            proceedWithoutAds(view, pendingType)
        }
    }

    /**
     * Sets adWatched and runs the action only when there is no tracker or intercept returns false;
     * a true result leaves both to onResume.
     */
    fun proceedWithoutAds(view: View, pendingType: String) {
        if (getTracker()?.intercept(view, this) != true) {
            adWatched = true
            performAction(pendingType)
        }
    }

    abstract fun getContext(): Context

    abstract fun performAction(pendingType: String)

    override fun onPause() {
        adWatched = false
        super.onPause()
    }

    override fun onResume() {
        adWatched = true
        performAction(pendingType)
    }

    private var pendingType: String = ""

    private var adsDialog: WatchAdsDialog? = null
}
