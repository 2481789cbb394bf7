/*
 * Carries out the forced-upgrade check. checkForcedUpgrade records the current activity and
 * requests upgrade info, and a force_update of 1 posts a blocking dialog for main-thread idle
 * time. Companion flags are shared by every instance: upgradeSkipped ends checks for the process,
 * upgradeRequesting stops duplicate requests, and forceUpgradeRequired lets later checks show the
 * dialog without a new request. The dialog appears only on a resumed BaseActivity other than
 * StartActivity, and its buttons either exit the process or open the store listing.
 */
package com.ai.fly.utils.froceupgrade

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.ai.fly.R
import com.ai.fly.StartActivity
import com.ai.fly.base.BaseActivity
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.ForcedUpgradeService
import com.ai.fly.biz.widget.VFAlertDialog
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseViewModel
import com.dralavo.arch.viewmodel.ResultCallback
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.log.GourdLog
import com.yy.mobile.util.pref.SharedPrefUtils
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import statistics.StatisticsManager
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 * 强制升级
 */
@ServiceRegister(serviceInterface = ForcedUpgradeService::class)
class ForceUpgradeServiceImpl : ForcedUpgradeService {

  private var currentActivity: Activity? = null

  companion object {
    var upgradeSkipped = false
    var upgradeRequesting = false // Requesting for upgrade done api
    var forceUpgradeRequired = false // Whether has force upgrade data.

    /**
     * The ad platform is stored even when null, and it is stored before the code is checked. Code
     * 1 without force sets upgradeSkipped for good. Any other code, or a null response, clears
     * upgradeRequesting so that the next checkForcedUpgrade retries.
     */
    private fun onUpgradeResponse(service: ForceUpgradeServiceImpl, e: ApiResponse<ForceUpgradeRsp>?) {
      SharedPrefUtils.put(R.string.pre_key_ad_platform, e?.resultData?.data?.adPlatform)
      e?.resultData?.data?.let { SharedPrefUtils.put(R.string.pre_key_interactive_ad, it.interactiveAd) }
      if (e?.resultData?.code == 1) {
        if (e?.resultData?.data?.forceUpgrade == 1) {
          forceUpgradeRequired = true
          service.showDialogWhenIdle()
        } else {
          // 不需要升级，结束
          service.currentActivity = null
          upgradeSkipped = true
        }
      } else {
        service.currentActivity = null
        upgradeRequesting = false
      }
    }

    private fun showForceUpgradeDialog(service: ForceUpgradeServiceImpl) {
      // Each guard returns silently while forceUpgradeRequired stays true, so the next
      // checkForcedUpgrade from another activity tries again.
      val activity = service.currentActivity ?: return
      if (activity is StartActivity) {
        return
      }
      if (activity !is BaseActivity) {
        return
      }
      if (!activity.isResume) {
        return
      }

      val builder = VFAlertDialog.Builder(service.currentActivity!!)
      // Back and outside touches cannot dismiss the dialog, leaving only the two buttons.
      builder.setCancelable(false)
      builder.setCanceledOnTouchOutside(false)
      builder.setMessage(RuntimeContext.getApplicationContext().getString(R.string.app_force_update_tips))
      builder.setNegativeText(RuntimeContext.getApplicationContext().getString(R.string.app_force_exit_btn))
      builder.setPositiveText(RuntimeContext.getApplicationContext().getString(R.string.app_force_update_btn))
      builder.setNegativeClickListener { dialog, which ->
        exitApp(dialog, which)
      }
      builder.setPositiveClickListener { dialog, which ->
        onUpdateClicked(service, dialog, which)
      }
      builder.create().show()

      // key1 is 1 when the dialog is shown, 2 for update and 3 for exit.
      StatisticsManager.get().onEvent(
          "10001",
          "0002",
          hashMapOf(
              "key1" to "1",
          )
      )
    }

    fun exitApp(dialog: DialogInterface?, which: Int) {
      StatisticsManager.get().onEvent(
          "10001",
          "0002",
          hashMapOf(
              "key1" to "3",
          )
      )
      // The exit event is sent just before the process ends.
      System.exit(0)
    }

    fun onUpdateClicked(service: ForceUpgradeServiceImpl, dialog: DialogInterface?, which: Int) {
      StatisticsManager.get().onEvent(
          "10001",
          "0002",
          hashMapOf(
              "key1" to "2",
          )
      )
      service.openPlayStore()
    }

  }

  /**
   * The activity is recorded before branching, so the dialog or store intent targets the latest
   * activity checked.
   */
  override fun checkForcedUpgrade(activity: Activity) {
    if (upgradeSkipped) {
      return
    }
    currentActivity = activity
    if (forceUpgradeRequired) {
      showDialogWhenIdle()
    } else if (!upgradeRequesting) {
      requestUpgradeInfo()
    }
  }

  private fun requestUpgradeInfo() {
    upgradeRequesting = true
    ForceUpgradeManager.requestUpgrade(ResultCallback { onUpgradeResponse(this, it) })
  }

  /**
   * Uses the same resumed-BaseActivity guard as the dialog. The intent is bound to the Play Store
   * package, and any exception from startActivity, such as no handler, is swallowed.
   */
  private fun openPlayStore() {
    val activity = currentActivity
    activity ?: return
    if (activity !is BaseActivity) {
      return
    }
    if (!activity.isResume) {
      return
    }

    val appPackageName = "com.example.app"
    val url = "https://play.google.com/store/apps/details?id=$appPackageName"
    try {
      currentActivity?.apply {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        intent.setPackage("com.android.vending")
        startActivity(intent)
      }
    } catch (ignored: Exception) {}
  }

  /**
   * The guards in showForceUpgradeDialog run when the idle task executes, against whatever
   * currentActivity is at that moment.
   */
  private fun showDialogWhenIdle() {
    YYTaskExecutor.postIdleRunnableToMainThread { showForceUpgradeDialog(this) }
  }

  object ForceUpgradeManager : BaseViewModel() {

    /**
     * Built on first request; the !! throws if no CommonService is registered.
     */
    private val upgradeApi: ForceUpgradeApi by lazy {
      Axis.getService(CommonService::class.java)!!.getRetrofit(ServerApiType.PHP).create(ForceUpgradeApi::class.java)
    }

    private fun dispatchResult(
        callback: ResultCallback<ForceUpgradeRsp>?,
        result: ApiResponse<ForceUpgradeRsp>?,
    ) {
      callback?.onResult(result)
      GourdLog.info("ForceUpgradeManager", "result=$result")
    }

    fun requestUpgrade(callback: ResultCallback<ForceUpgradeRsp>?) {
      // dispatchResult hands the result, which may be null, to the callback before logging it, and
      // onUpgradeResponse treats null as a failed response.
      newCall(upgradeApi.getUpgradeInfo()) { result -> dispatchResult(callback, result) }
    }

  }
}
