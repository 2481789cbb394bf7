/*
 * Checks CalendarService's festival reminders against FakeCalendarProvider, which is registered
 * under CalendarContract.AUTHORITY before each test, so the app's calendar queries and inserts
 * reach in-memory tables. addIndiaFestival is expected to add one local calendar, plus one event
 * and one reminder for each coming festival from FestivalManager. It must add nothing on a second
 * run or while reminders are off. The last test follows the settings row to
 * CalendarReminderActivity and counts the items in its list.
 */
package com.ai.bfly.calendar

import android.provider.CalendarContract
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ai.bfly.calendar.custom.CalendarReminderActivity
import com.ai.bfly.festival.FestivalItem
import com.ai.bfly.festival.FestivalManager
import com.ai.fly.settings.R
import com.ai.fly.settings.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import java.util.Calendar

/**
 * The festival reminders in the device calendar (Robolectric has no calendar provider: a fake one
 * keeps the calendar's tables in memory).
 */
@RunWith(RobolectricTestRunner::class)
class CalendarServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val service = Axis.getService(CalendarService::class.java)!!

    @Before
    fun calendarProvider() {
        // Each test gets a new provider, whose onCreate makes new empty tables, so row ids start
        // again at 1.
        Robolectric.setupContentProvider(FakeCalendarProvider::class.java, CalendarContract.AUTHORITY)
    }

    /**
     * Reads the given columns of every row, in _id order, as strings; getString on an INTEGER
     * column gives its decimal text, which is why the calendar id is compared as "1". The cursor
     * is closed by use.
     */
    private fun rows(uri: android.net.Uri, vararg columns: String): List<List<String>> =
        app.contentResolver.query(uri, columns, null, null, "_id")!!.use { c ->
            List(c.count) { c.moveToPosition(it); columns.indices.map { i -> c.getString(i) } }
        }

    @Test
    fun addIndiaFestivalPutsEachComingFestivalWithAReminderIntoTheAppsCalendarOnce() {
        service.addIndiaFestival(app)

        val calendars = rows(CalendarContract.Calendars.CONTENT_URI, "_id", CalendarContract.Calendars.ACCOUNT_TYPE)
        // The app's calendar is the first and only row, so its id is 1, and it belongs to a local
        // account.
        assertEquals(listOf(listOf("1", CalendarContract.ACCOUNT_TYPE_LOCAL)), calendars)
        val coming = FestivalManager.upcoming(FestivalManager.festivals(app), System.currentTimeMillis())
        // Depends on the dates in the raw resource: once they have all passed, this fails until
        // later dates are added.
        assertTrue("res/raw/india_festivals.json has no coming festival: add the next dates", coming.isNotEmpty())
        val events = rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART, CalendarContract.Events.DESCRIPTION)
        // Rows come back in _id order, which is insertion order, so events must be added in the
        // order upcoming returns them. Each event starts at its festival's remindTime.
        assertEquals(coming.map { listOf("1", it.name, FestivalManager.remindTime(it).toString()) }, events.map { it.take(3) })
        // The reminder's link opens the app tagged as a festival reminder.
        assertTrue(events.all { service.hasIndiaFestivalReminderTag(it[3]) })
        // One reminder row is expected for each event.
        assertEquals(events.size, rows(CalendarContract.Reminders.CONTENT_URI, "_id").size)

        // A second start finds them in the calendar and adds nothing.
        service.addIndiaFestival(app)
        // The event count is unchanged: the second run finds the existing events and adds no
        // duplicates.
        assertEquals(events.size, rows(CalendarContract.Events.CONTENT_URI, "_id").size)
    }

    @Test
    fun passedFestivalsAreLeftOutAndNothingIsAddedWhileRemindersAreOff() {
        // Gives local midnight of the date; Calendar months count from zero, hence the MARCH and
        // OCTOBER constants.
        val day = { y: Int, m: Int, d: Int -> Calendar.getInstance().apply { clear(); set(y, m, d) }.timeInMillis }
        val festivals = listOf(FestivalItem("Holi", day(2027, Calendar.MARCH, 22)), FestivalItem("Diwali", day(2027, Calendar.OCTOBER, 29)))
        // Holi's reminder goes off at 9:00 on its day: at 8:00 it is still to come, at 10:00 it is passed.
        assertEquals(listOf("Holi", "Diwali"), FestivalManager.upcoming(festivals, day(2027, Calendar.MARCH, 22) + 8 * 3600_000L).map { it.name })
        assertEquals(listOf("Diwali"), FestivalManager.upcoming(festivals, day(2027, Calendar.MARCH, 22) + 10 * 3600_000L).map { it.name })

        // With reminders off, addIndiaFestival is expected to write no event at all.
        FestivalManager.setReminderOn(false)
        service.addIndiaFestival(app)
        assertTrue(rows(CalendarContract.Events.CONTENT_URI, "_id").isEmpty())
    }

    @Test
    fun theSettingsRowOpensTheComingFestivalsByMonth() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.festivalReminderRl).performClick()
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(CalendarReminderActivity::class.java.name, intent.component!!.className)

        // Started with the intent the settings screen sent, so it gets whatever extras that row
        // puts in.
        val reminders = Robolectric.buildActivity(CalendarReminderActivity::class.java, intent).setup().get()
        val list = reminders.findViewById<RecyclerView>(R.id.festivalRv)
        // Items are the festivals plus one header per distinct month: three coming festivals, two
        // in one month and one in another, give 3 + 2 = 5.
        val coming = FestivalManager.upcoming(FestivalManager.festivals(app), System.currentTimeMillis())
        // One header for each month, then its festivals.
        assertEquals(coming.size + coming.map { it.getHeader() }.distinct().size, list.adapter!!.itemCount)
    }
}
