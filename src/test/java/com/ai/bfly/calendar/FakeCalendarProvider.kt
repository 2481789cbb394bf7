/*
 * Serves the calendar provider's content URIs from an in-memory SQLite database, so the app's
 * calendar code runs under Robolectric. onCreate makes the three tables. Every other call takes
 * the table name from the URI's first path segment and passes its arguments straight to SQLite, so
 * only the columns created here can be read or written.
 */
package com.ai.bfly.calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders

/** The device calendar for tests (Robolectric has none): its calendars, events and reminders tables in memory. */
class FakeCalendarProvider : ContentProvider() {

    /**
     * Set in onCreate, which runs when the provider is set up and before any query reaches it.
     */
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path makes an in-memory database, so nothing outlives this provider instance.
        db = SQLiteDatabase.create(null)
        // Typed as the real provider's columns, so that a number compares equal to its selection argument.
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, ${Calendars.ACCOUNT_NAME} TEXT, ${Calendars.ACCOUNT_TYPE} TEXT, " +
            "${Calendars.NAME} TEXT, ${Calendars.CALENDAR_DISPLAY_NAME} TEXT, ${Calendars.CALENDAR_COLOR} INTEGER, " +
            "${Calendars.CALENDAR_ACCESS_LEVEL} INTEGER, ${Calendars.OWNER_ACCOUNT} TEXT, ${Calendars.VISIBLE} INTEGER, " +
            "${Calendars.SYNC_EVENTS} INTEGER, ${Calendars.CALENDAR_TIME_ZONE} TEXT)")
        // Only these event columns exist: inserting any other column makes insertOrThrow throw.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, ${Events.CALENDAR_ID} INTEGER, ${Events.TITLE} TEXT, " +
            "${Events.DESCRIPTION} TEXT, ${Events.DTSTART} INTEGER, ${Events.DTEND} INTEGER, ${Events.EVENT_TIMEZONE} TEXT, " +
            "${Events.HAS_ALARM} INTEGER)")
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, ${Reminders.EVENT_ID} INTEGER, ${Reminders.MINUTES} INTEGER, " +
            "${Reminders.METHOD} INTEGER)")
        return true
    }

    private fun table(uri: Uri) = uri.pathSegments[0]

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor =
        db.query(table(uri), projection, selection, args, null, null, sortOrder)

    /**
     * Drops the URI's query part and appends the new row id, so an insert into .../events that
     * gets row 5 returns .../events/5. A failed insert throws instead of returning -1.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insertOrThrow(table(uri), null, values))

    /**
     * Selection and arguments are passed as given; a null selection deletes every row of the
     * table.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = db.delete(table(uri), selection, args)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int =
        db.update(table(uri), values, selection, args)

    /**
     * No MIME types are given for any URI.
     */
    override fun getType(uri: Uri): String? = null
}
