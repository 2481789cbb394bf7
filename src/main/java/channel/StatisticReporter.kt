/*
 * Contract for reporting an event on a page, with optional string parameters.
 */
package channel

import java.util.HashMap

interface StatisticReporter {
    /**
     * 统计上报服务
     */
    fun report(page: String, event: String, params: HashMap<String, String>?)
}
