/*
 * Holds a response code, defaulting to -1, and an optional message.
 */
package com.bi.minivideo.data.bean.automaticlog

data class MarkReportDoneResult (
    var code: Int = -1,

    var message: String? = null
)
