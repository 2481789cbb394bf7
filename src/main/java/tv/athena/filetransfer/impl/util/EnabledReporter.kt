package tv.athena.filetransfer.impl.util

import statistics.StatisticsManager

/** Sends the transfer reports as app statistics events: the category is the key. */
internal class EnabledReporter : HiidoRepoprt.ReportImpl {
    override fun reportCustomContent(time: Long, category: String?, content: String?) {
        StatisticsManager.getInstance().onEvent(category, content)
    }
}
