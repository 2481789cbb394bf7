/*
 * Implements SettingService, registered through @ServiceRegister. It passes each call on to the
 * settings screens, the feedback service or AutoTestManager.
 */
package com.ai.fly.settings

import android.app.Activity
import android.content.Context
import android.content.Intent

import io.reactivex.schedulers.Schedulers

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

import com.ai.fly.settings.autotest.AutoTestManager

@ServiceRegister(SettingService::class)
class SettingServiceImpl : SettingService {

    override fun gotoAuthorityManagementActivity(activity: Activity?) {
        AuthorityManagementActivity.start(activity)
    }

    override fun reportLogToFeedbackSys(title: String?, content: String?, logPath: String?) {
        // Nothing is sent unless all three arguments are non-null. The feedback request is
        // subscribed on the io scheduler, and its result is not observed.
        if (title != null && content != null && logPath != null) {
            Axis.getService(FeedbackService::class.java)?.run {
                //传入标题
                this.feedback(1, title, 1, "", "", "")
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe()
            }
        }
    }

    override fun gotoSetting(activity: Activity?) {
        // A null activity starts nothing.
        activity?.run {
            this.startActivity(Intent(activity, SettingActivity::class.java))
        }
    }

    override fun gotoFeedback(context: Context?, fromType: Int, materialId: String?) {
        FeedbackActivity.launch(context, fromType, materialId)
    }

    override fun isAutoTesting(): Boolean {

        return AutoTestManager.getInstance().isAutoTesting;
    }
}
