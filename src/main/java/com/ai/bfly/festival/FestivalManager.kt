package com.ai.bfly.festival

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import app.log2.LogFacade
import com.ai.bfly.calendar.CalendarService
import com.ai.fly.R
import com.ai.fly.settings.SettingService
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PrefUtils
import org.json.JSONArray
import tv.athena.core.axis.Axis
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The Indian festivals of the app's list (res/raw/india_festivals.json) and their reminders in the
 * device calendar: each festival is an event at 9:00 on its day, in a calendar of the app's own,
 * with an alert at its start and the app's festival link in its description.
 */
object FestivalManager {

    private const val TAG = "FestivalManager"
    private const val ACCOUNT_NAME = "MV Maker"
    private const val CALENDAR_NAME = "India Festivals"
    private const val REMIND_HOUR = 9
    private const val EVENT_MILLIS = 60 * 60 * 1000L

    /** The home screen, the link a reminder opens (tagged by CalendarService as a festival reminder). */
    private const val FESTIVAL_ACTION = "vfly://fly.ai.com?r=web/unsupport&action=main/main&ext_target_tab=tab_home"

    /** Whether the user wants festival reminders (on until turned off in the reminder screen). */
    fun isReminderOn(): Boolean = PrefUtils.getBoolean(SettingService.KEY_FESTIVAL_REMINDER, true)

    fun setReminderOn(on: Boolean) = PrefUtils.putBoolean(SettingService.KEY_FESTIVAL_REMINDER, on)

    /** Every festival of the list, in date order. */
    fun festivals(context: Context = RuntimeContext.getApplicationContext()): List<FestivalItem> {
        val json = context.resources.openRawResource(R.raw.india_festivals).bufferedReader().use { it.readText() }
        val array = JSONArray(json)
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return (0 until array.length()).map { array.getJSONObject(it) }
            .map { FestivalItem(it.getString("name"), format.parse(it.getString("date"))!!.time) }
            .sortedBy { it.time }
    }

    /** When the reminder of [item] goes off: 9:00 on its day. */
    fun remindTime(item: FestivalItem): Long = Calendar.getInstance().run {
        timeInMillis = item.time
        add(Calendar.HOUR_OF_DAY, REMIND_HOUR)
        timeInMillis
    }

    /** The festivals whose reminder is still ahead at [now]. */
    fun upcoming(festivals: List<FestivalItem>, now: Long): List<FestivalItem> = festivals.filter { remindTime(it) > now }

    /**
     * Puts the coming festivals that are not in it yet into the device calendar, unless the user
     * turned reminders off. Needs the calendar permissions; returns how many were added.
     */
    fun addFestivals(): Int {
        if (!isReminderOn()) {
            return 0
        }
        val resolver = RuntimeContext.getApplicationContext().contentResolver
        return try {
            val calendarId = calendarId(resolver, create = true) ?: return 0
            val link = Axis.getService(CalendarService::class.java)?.appendIndiaFestivalReminderTag(FESTIVAL_ACTION)
                ?: FESTIVAL_ACTION
            upcoming(festivals(), System.currentTimeMillis()).filterNot { inCalendar(resolver, calendarId, it) }
                .count { insertEvent(resolver, calendarId, it, link) }
        } catch (e: SecurityException) {
            LogFacade.error(TAG, "no calendar permission", e)
            0
        }
    }

    /** Takes the festival events out of the device calendar; returns how many went. */
    fun removeFestivals(): Int {
        val resolver = RuntimeContext.getApplicationContext().contentResolver
        return try {
            val calendarId = calendarId(resolver, create = false) ?: return 0
            resolver.delete(CalendarContract.Events.CONTENT_URI, "${CalendarContract.Events.CALENDAR_ID} = ?",
                arrayOf(calendarId.toString()))
        } catch (e: SecurityException) {
            LogFacade.error(TAG, "no calendar permission", e)
            0
        }
    }

    /** The app's festival calendar, made when [create] and missing; null when there is none. */
    private fun calendarId(resolver: ContentResolver, create: Boolean): Long? {
        resolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.ACCOUNT_NAME} = ? AND ${CalendarContract.Calendars.ACCOUNT_TYPE} = ?",
            arrayOf(ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL), null)?.use {
            if (it.moveToFirst()) return it.getLong(0)
        }
        if (!create) return null
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.NAME, CALENDAR_NAME)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME)
            put(CalendarContract.Calendars.CALENDAR_COLOR, Color.rgb(0xFF, 0x98, 0x00))
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        return resolver.insert(uri, values)?.let { ContentUris.parseId(it) }
    }

    private fun inCalendar(resolver: ContentResolver, calendarId: Long, item: FestivalItem): Boolean =
        resolver.query(CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events._ID),
            "${CalendarContract.Events.CALENDAR_ID} = ? AND ${CalendarContract.Events.TITLE} = ? AND ${CalendarContract.Events.DTSTART} = ?",
            arrayOf(calendarId.toString(), item.name, remindTime(item).toString()), null)?.use { it.count > 0 } ?: false

    private fun insertEvent(resolver: ContentResolver, calendarId: Long, item: FestivalItem, link: String): Boolean {
        val start = remindTime(item)
        val event = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, item.name)
            put(CalendarContract.Events.DESCRIPTION, link)
            put(CalendarContract.Events.DTSTART, start)
            put(CalendarContract.Events.DTEND, start + EVENT_MILLIS)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            put(CalendarContract.Events.HAS_ALARM, 1)
        }
        val eventUri: Uri = resolver.insert(CalendarContract.Events.CONTENT_URI, event) ?: return false
        val reminder = ContentValues().apply {
            put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri))
            put(CalendarContract.Reminders.MINUTES, 0)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder)
        return true
    }
}
