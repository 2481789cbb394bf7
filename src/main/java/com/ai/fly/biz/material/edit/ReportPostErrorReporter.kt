/*
 * Sends app-error feedback for a failed post, built from the export time and the video size, and
 * records the exception to Crashlytics when one is given.
 */
package com.ai.fly.biz.material.edit

import com.ai.fly.settings.FeedbackService
import com.ai.fly.utils.VideoMediaInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tv.athena.core.axis.Axis

private class ReportPostErrorReporter(
    private val exportStartTimeMs: Long,
    private val biId: String,
    private val exception: Throwable?
) : (VideoMediaInfo) -> Unit {

    override fun invoke(videoMediaInfo: VideoMediaInfo) {
        val extras = HashMap<String, String>().apply {
            // Both values are truncated to whole units: 65_400 ms gives "65", and a size of
            // 2_048_000 gives "2000" KB.
            put("spend_time", "" + exportStartTimeMs / 1000)
            put("video_size", (videoMediaInfo.size / 1024).toString())
        }
        val feedbackService = Axis.getService(FeedbackService::class.java)
        feedbackService?.feedbackAppError(extras, 1, biId)

        exception?.let {
            FirebaseCrashlytics.getInstance().recordException(it)
        }
    }
}
