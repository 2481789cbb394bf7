package resume

import statistics.StatisticsManager

/** Counts the main screen's resumes in this process and reports each one ("AppResume", cold or warm). */
object ResumeStats {
    private var resumeCount = 0

    fun onResume() {
        resumeCount++
        StatisticsManager.getInstance().onEvent("AppResume", if (resumeCount == 1) "Cold" else "Warm")
    }
}
