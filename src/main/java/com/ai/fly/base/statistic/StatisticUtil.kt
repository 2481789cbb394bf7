package com.ai.fly.base.statistic

/** Helpers for the content of statistics events. */
object StatisticUtil {

    /** Key-value pairs (key, value, key, value, ...) as one event content, e.g. "v1=3&v2=8,12". */
    @JvmStatic
    fun joinParams(vararg keyValues: String?): String {
        return keyValues.toList().chunked(2).joinToString("&") { "${it[0]}=${it.getOrNull(1) ?: ""}" }
    }
}
