package com.ai.bfly.festival

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One festival: its [name] and its day, [time] being the start of that day in the device's time zone. */
class FestivalItem(val name: String, val time: Long) {

    /** The month and year it falls in, e.g. "October 2027"; the festivals of a month share a header. */
    fun getHeader(): String = SimpleDateFormat("MMMM yyyy", Locale.US).format(Date(time))
}
