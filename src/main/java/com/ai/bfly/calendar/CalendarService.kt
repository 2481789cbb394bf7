package com.ai.bfly.calendar

import android.content.Context

/** The Indian festival calendar: adds the festivals to the device calendar and tags their reminders' actions. */
interface CalendarService {

    fun addIndiaFestival(context: Context)

    /** The action URL with the festival reminder tag appended. */
    fun appendIndiaFestivalReminderTag(originActionPath: String): String

    fun hasIndiaFestivalReminderTag(actionPath: String): Boolean

    fun startCalendarActivity(context: Context)
}
