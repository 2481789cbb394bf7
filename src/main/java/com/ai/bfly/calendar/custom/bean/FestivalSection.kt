package com.ai.bfly.calendar.custom.bean

import com.ai.bfly.festival.FestivalItem

/** A row of the festival list: a month [header] row, or a festival [t] under its month. */
class FestivalSection(var t: FestivalItem?) {
    var isHeader: Boolean = false
    var header: String? = null
}
