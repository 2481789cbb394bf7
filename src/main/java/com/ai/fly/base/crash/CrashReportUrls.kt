/*
 * Holds the four reporting endpoints (crash, ANR, feedback, daily-active) as a Gson-mappable,
 * Java-serializable value. Each field falls back to a built-in default URL when it is constructed
 * without that argument.
 */
package com.ai.fly.base.crash

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CrashReportUrls(
        @SerializedName("crashUrl")
        var crashUrl: String = DefaultCrashUrl,
        @SerializedName("anrUrl")
        var anrUrl: String = DefaultAnrUrl,
        @SerializedName("feedbackUrl")
        var feedbackUrl: String =DefaultFeedbackUrl,
        @SerializedName("dauUrl")
        var dauUrl: String = DefaultDauUrl
) : Serializable {

    companion object {

        private const val DefaultCrashUrl = "https://crash-reporting.app.example/crash/reporting"

        private const val DefaultAnrUrl = "https://crash-reporting.app.example/anr/reporting"

        private const val DefaultFeedbackUrl = "https://crash-reporting.app.example/feedback/reportin"

        private const val DefaultDauUrl = "https://crash-reporting.app.example/dau/reporting"

        /**
         * This is the only public constant here. The default URLs stay private, so callers reach
         * them only through the constructor defaults.
         */
        const val Key = "crash_report_urls"
    }
}
