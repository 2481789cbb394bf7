/*
 * Implements the registered calendar service: it tags action paths as festival reminders, checks
 * for that tag, adds festivals and opens the reminder screen. appendIndiaFestivalReminderTag calls
 * hasIndiaFestivalReminderTag first, so a path that already has the tag is returned unchanged.
 */
package app.calendar

import android.content.Context
import android.net.Uri
import com.ai.bfly.calendar.CalendarService
import com.ai.bfly.calendar.custom.CalendarReminderActivity
import com.ai.bfly.festival.FestivalManager
import com.dralavo.log.GourdLog
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = CalendarService::class)
class CalendarServiceImpl : CalendarService {
    companion object {

    }
    override fun addIndiaFestival(context : Context) {
        GourdLog.info("IndiaFestivalService addIndiaFestival")
        FestivalManager.addFestivals()
    }

    override fun appendIndiaFestivalReminderTag(originActionPath: String): String {
        if (hasIndiaFestivalReminderTag(originActionPath)) {
            return originActionPath
        }
        return "$originActionPath&action_tag=festival"
    }

    override fun hasIndiaFestivalReminderTag(actionPath: String): Boolean {
        // An absent parameter gives null, which never equals "festival", so untagged paths return
        // false.
        val tag = Uri.parse(actionPath).getQueryParameter("action_tag")
        GourdLog.info("action tag = $tag")
        return "festival" == tag
    }

    override fun startCalendarActivity(context: Context) {
        CalendarReminderActivity.start(context)
    }
}
