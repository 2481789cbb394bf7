/*
 * Reports daily-active-usage statistics at most once per calendar day, using a yyyyMMdd date kept
 * in preferences as the marker. scheduleReport runs reportDau two seconds later on the ThreadUtils
 * handler. When today's date differs from the stored one, reportDau sends the festival/share
 * event, then the push DAU event, then stores today's date. Both the check and the marker use the
 * device clock formatted with Locale.US, so they compare as the same kind of string.
 */
package com.ai.fly.biz.main.viewmodel

import android.content.Intent
import com.ai.bfly.calendar.CalendarService
import com.ai.fly.R
import com.ai.fly.biz.material.edit.SystemSendToHelper
import com.google.gson.Gson
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.PrefUtils
import com.melvirex.vfly.PushService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import app.log2.LogFacade
import statistics.StatisticsManager
import tv.athena.core.axis.Axis

private const val TAG = "DauDateUtils"
private const val DAY_FORMAT = "yyyyMMdd"
private const val POST_DAU_DELAY_MS = 2000L
private const val KEY_ACTION = "action"
private const val KEY_1 = "key1"

/**
 * Any stored value other than today's formatted date, such as yesterday's "20240101" against a
 * current "20240102", counts as a new day and lets reporting run.
 */
private fun isSameDay(): Boolean {
    val sdf = SimpleDateFormat(DAY_FORMAT, Locale.US)
    val date = sdf.format(Date())
    val preDay = PrefUtils.getString(R.string.pre_key_report_push_dau_date)
    return date == preDay
}

// Removes the push markers and keeps only what follows the first '&'.
private fun stripActionTag(action: String?): String? {
    var strippedAction = action
    var removeStr = "&action_tag=push"
    if (strippedAction == null) {
        return strippedAction
    }
    // Example: "action=abc&action_tag=push" becomes "abc", and with no '&' left it is returned as
    // is; "action=a&b=c" becomes "a&b=c" and then "b=c".
    strippedAction = strippedAction.replace(removeStr, "").replace("action=", "")

    removeStr = "&"
    val removeIndex = strippedAction.indexOf(removeStr)
    if (removeIndex >= 0) {
        val removeRealIndex = removeIndex + removeStr.length
        val len = strippedAction.length
        // A trailing '&' is not cut, so "x&" comes back unchanged.
        if (removeRealIndex < len) {
            strippedAction = strippedAction.substring(removeRealIndex, len)
        }
    }
    return strippedAction
}

fun scheduleReport(intent: Intent?) {
    ThreadUtils.postDelayed(Runnable {
        reportDau(intent)
    }, POST_DAU_DELAY_MS)
}

fun reportDau(intent: Intent?) {
    if (isSameDay()) {
        LogFacade.i(TAG, "同一天:true")
    } else {
        reportFestivalAndShare(intent)
        reportPushDau(intent)
        // The marker is written even when neither report found anything to send, so later calls on
        // the same day skip both reports.
        markTodayReported()
    }
}

private fun reportFestivalAndShare(intent: Intent?) {
    val action = intent?.getStringExtra(KEY_ACTION)
    // If the calendar service is absent or the action is null, the festival flag is false.
    val hasIndiaFestivalReminderTag = (action != null && Axis.getService(CalendarService::class.java)?.hasIndiaFestivalReminderTag(action) == true)
    LogFacade.i(TAG, "action = $action，hasCalendarTag:$hasIndiaFestivalReminderTag")

    var sendToParams: SystemSendToHelper.SendToParams? = null
    if (intent != null) {
        sendToParams = SystemSendToHelper.getSendToParams(intent)
    }
    val map: HashMap<String, String> = HashMap()
    // Share parameters take precedence, so an intent with both gives key1 "2".
    if (sendToParams != null) {
        map[KEY_1] = "2"
    } else if (hasIndiaFestivalReminderTag) {
        map[KEY_1] = "1"
    }

    // The event is sent only when at least one of the two sources applies; otherwise the map stays
    // empty and nothing is sent.
    if (hasIndiaFestivalReminderTag || sendToParams != null) {
        LogFacade.i(TAG, "action = $action，hasCalendarTag:$hasIndiaFestivalReminderTag,第三方分享：" + (sendToParams != null))
        StatisticsManager.getInstance().onEvent("10001", "0001", map)
    }
}

private fun reportPushDau(intent: Intent?) {
    val action = intent?.getStringExtra(KEY_ACTION)
    var hasPushTag = false
    val pushService = Axis.getService(PushService::class.java)
    // The push service's check is preferred, and a plain substring test is the fallback when the
    // service is missing.
    hasPushTag = if (pushService != null) {
        action != null && pushService.actionHasPushTag(action)
    } else {
        action != null && action.contains("action_tag=push")
    }

    val map: HashMap<String, String> = HashMap()
    // A null action is reported as an empty string.
    map["action"] = stripActionTag(action) ?: ""
    map["hasPushTag"] = if (hasPushTag) "Yes" else "No"
    val gson = Gson()
    // The JSON string is only logged; the map itself goes to the statistics event.
    val jsonStr = gson.toJson(map)
    LogFacade.i(TAG, "push dau jsonStr = ${jsonStr ?: ""}")
    StatisticsManager.getInstance().onEvent("ReportPushDAUEvent", "", map)
}

private fun markTodayReported() {
    PrefUtils.putString(R.string.pre_key_report_push_dau_date, SimpleDateFormat(DAY_FORMAT, Locale.US).format(Date()))
}
