/*
 * Picks the log files whose creation time falls inside a given time window. getLogFiles flushes
 * the log service, sorts its file list and keeps each file for which isInTimeRange holds.
 * isInTimeRange parses both bounds as yyyy-MM-dd HH:mm and compares them with a time taken from
 * the file name by parseLogCreateTime. When no time can be taken from the name, parseLogCreateTime
 * falls back to the file's last-modified time.
 */
package com.ai.fly.settings

import android.text.TextUtils

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

import app.log2.LogFacade

import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.klog.hide.util.LogFileComparator
import tv.athena.util.common.TimeUtils

/**
 * Returns null only when the log service is found and both bounds are empty. Returns an empty list
 * when the service is missing or has no files.
 */
fun getLogFiles(startTime: String, endTime: String): List<File?>? {
    val logService = Axis.getService(ILogService::class.java)
    val files: MutableList<File?> = ArrayList()
    if (logService != null) {
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
            // 时间为空返回null
            return null
        }
        // Flushing first lets entries still held in memory reach the files before they are listed.
        logService.flush()
        val fileIOLogs = logService.getLogFileList()
        if (fileIOLogs != null && fileIOLogs.size != 0) {
            // Sorting with LogFileComparator fixes the order of the returned list, and the filter
            // below keeps that order.
            Arrays.sort(fileIOLogs, LogFileComparator())
            for (file in fileIOLogs) {
                if (isInTimeRange(startTime, endTime, file)) {
                    files.add(file)
                }
            }
        }
    }
    return files
}

/**
 * 是否在时间范围内
 */
fun isInTimeRange(startTime: String?, endTime: String?, file: File?): Boolean {
    if (file == null) {
        return false
    }
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    val startTimestamp = TimeUtils.parseMillis(startTime, sdf)
    val endTimestamp = TimeUtils.parseMillis(endTime, sdf)
    val createTime = parseLogCreateTime(file)
    // Both ends of the range are inclusive, so a file stamped exactly at endTime is kept.
    return createTime in startTimestamp..endTimestamp
}

private fun parseLogCreateTime(file: File): Long {
    // The minute pattern is tried first because the hour pattern also matches the start of a
    // minute stamp and would drop the minutes.
    val hourPattern = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}")
    val minutePattern = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}")
    // This is the fallback result for names without .txt, names without a stamp, and stamps that
    // fail to parse.
    var parseTime = file.lastModified()
    try {
        if (!file.name.endsWith(".txt")) {
            // 非日志文件忽略
            return parseTime
        }
        // Only the part before .txt is searched, so digits after the extension are ignored.
        val fileName = file.name.substring(0, file.name.indexOf(".txt"))
        val minuteMatcher: Matcher = minutePattern.matcher(fileName)
        if (minuteMatcher.find()) {
            val dateStr = fileName.substring(minuteMatcher.start(), minuteMatcher.end())
            try {
                // A stem holding four digits followed by four underscore-joined two-digit groups
                // is read as year_month_day_hour_minute. With only three such groups, the hour
                // branch reads year_month_day_hour and the minute becomes zero.
                val sdf = SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US)
                val date = sdf.parse(dateStr)
                if (date != null) {
                    return date.time
                }
            } catch (e: ParseException) {
                LogFacade.errorWithCause("KLogFileUtils", "parseLogCreateTime minute", e)
                return parseTime
            }
            return 0
        } else {
            val hourMatcher: Matcher = hourPattern.matcher(fileName)
            if (hourMatcher.find()) {
                val dateStr = fileName.substring(hourMatcher.start(), hourMatcher.end())
                try {
                    val sdf = SimpleDateFormat("yyyy_MM_dd_HH", Locale.US)
                    val date = sdf.parse(dateStr)
                    if (date != null) {
                        return date.time
                    }
                } catch (e: ParseException) {
                    LogFacade.errorWithCause("KLogFileUtils", "parseLogCreateTime hour", e)
                    return parseTime
                }
                return 0
            }
        }
    } catch (e: Exception) {
        LogFacade.errorWithCause("KLogFileUtils", "parseLogCreateTime", e)
    }
    return parseTime
}
