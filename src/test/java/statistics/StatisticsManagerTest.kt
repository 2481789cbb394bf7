/*
 * Registers a recording EventReporter with StatisticsManager and checks that events sent through
 * four different accessors of the manager all reach that one reporter, in call order, and that the
 * reporter can be found again by its class.
 */
package statistics

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsManagerTest {

    @Test
    fun statisticsEventsReachTheRegisteredReporters() {
        val events = ArrayList<String>()
        val reporter = object : EventReporter {
            override fun onEvent(key: String) { events.add(key) }
            override fun onEventWithContent(key: String, content: String?) { events.add("$key/$content") }
            override fun onEventWithParams(key: String, content: String?, eventMap: HashMap<String, String>?) {
                events.add("$key/$content/$eventMap")
            }
            override fun logEventWithContent(context: Context?, key: String, content: String?) {}
            override fun onAttach(context: Context?) {}
            override fun onDetach(context: Context?) {}
        }
        StatisticsManager.getInstance().addReporter(null, reporter)
        StatisticsManager.get().onEvent("a")
        StatisticsManager.instance.reportEvent("b", "c")
        StatisticsManager.instance().onDyEvent("d", "e", hashMapOf("n" to 1))
        // The params map reaches the reporter as a map whose string form is {n=1}.
        assertEquals(listOf("a", "b/c", "d/e/{n=1}"), events)
        // Identity, not equality: the lookup by class must return the very instance registered.
        assertTrue(StatisticsManager.getInstance().getReporter(reporter.javaClass) === reporter)
    }
}
