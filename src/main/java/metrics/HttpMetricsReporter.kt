package metrics

import statistics.StatisticsManager

/** Reports the outcome of one HTTP request (its return code) as a statistic event. */
object HttpMetricsReporter {

    private const val EVENT = "HttpReturnCode"

    fun report(sCode: Int, url: String, cost: Long, statusCode: String) {
        StatisticsManager.getInstance().onEvent(
            EVENT, url,
            mapOf("scode" to sCode.toString(), "cost" to cost.toString(), "code" to statusCode)
        )
    }
}
