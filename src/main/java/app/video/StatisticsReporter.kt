/*
 * Passes channel statistic reports on to the app's StatisticsManager.
 */
package app.video

import channel.StatisticReporter
import statistics.StatisticsManager

class StatisticsReporter : StatisticReporter {
    override fun report(cid: String, label: String, map: HashMap<String, String>?) {
        // A null map reports the event without parameters; any non-null map, even an empty one,
        // goes through the with-params call.
        if (map != null) {
            StatisticsManager.getInstance().reportEventWithParams(cid, label, map)
        } else {
            StatisticsManager.getInstance().reportEvent(cid, label)
        }
    }

}
